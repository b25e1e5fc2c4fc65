/*
 * Shows a swipeable gallery of photos bundled as assets. Each pager position indexes three
 * parallel string-array resources holding the file names, titles and captions. A
 * FragmentStatePagerAdapter builds a PhotoViewerFragment for each position and keeps weak
 * references to the live fragments, so the captions toggle can reach pages other than the current
 * one. The shared captionState flag survives recreation through the instance-state bundle and is
 * reapplied whenever pages scroll or are selected. Menu actions share the current image through a
 * private copy, or set it as wallpaper: the storage permission is checked first, then the asset
 * goes into public Pictures storage, is registered with MediaStore and offered to a "set as"
 * chooser, with direct WallpaperManager writes as fallbacks.
 */
package com.mivorio.dev518100.app560967;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery78999_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so all instances share one helper; in this class it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();

    /**
     * Both are assigned in onCreate, and every page callback and menu handler below dereferences
     * them, so those must not run before onCreate has set up the pager.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int pendingPosition = -1;

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIndexExtra = true;
    /**
     * Evaluated once, when the instance is constructed. It gates the wallpaper options-menu item,
     * the wallpaper context-menu entry and both wallpaper methods.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Gates the share action-bar item, the share context entry and both share intent builders;
     * when false, createShareChooser returns null.
     */
    private boolean shareEnabled = true;

    // Flag controlling the availability of captions. To disable captions completely,
    // set this to false.
    private boolean captionsEnabledByDefault = true;

    // Request code used when asking for the storage permission.
    private int permissionRequestCode;

    // The initial text display state.
    private boolean captionState;
    /**
     * Obtained in onCreate before the adapter exists and handed to every fragment that getItem
     * creates.
     */
    private CaptionHelper captionHelper = null;

    /**
     * Seeds the flag for the new instance; onCreate then sets it again from the saved bundle or
     * the default.
     */
    public Gallery78999_Content() {
        captionState = captionsEnabledByDefault;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Applies the stored caption state, without animation, to the page at position and the one
        // after it. applyCaptionState ignores position + 1 when it lies past the last page.
        applyCaptionState(position, captionState, false);
        applyCaptionState(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Resets pager.currentPhotoView, then reapplies the stored caption state to page position.
        pager.currentPhotoView = null;
        applyCaptionState(position, captionState, false);
    }

    /**
     * Positions outside 0..getCount()-1 are ignored, which lets callers pass position + 1 or -1
     * without checks. instantiateItem reuses the fragment the adapter already holds for that
     * position, or creates one through getItem, and the override below records it in the
     * weak-reference map.
     */
    private void applyCaptionState(int position, boolean newState, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(newState, animate);
            }
        }
    }

    /**
     * Provides one PhotoViewerFragment per entry of the photo_files array and records each
     * instantiated fragment by position, so the captions toggle can update pages that are already
     * built.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps position to a weak reference to its fragment. destroyItem clears the referent but
         * keeps the key, so a lookup can return a reference whose get() is null; the captions loop
         * checks for that case.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        @Override
        public int getCount() {
            // Reads the array on every call. The titles and captions arrays must have at least
            // this many entries, or getItem fails with an index error.
            Resources resources = getResources();
            String[] filenames = resources.getStringArray(R.array.Gallery78999_photo_files);
            return filenames.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast assumes every page is a PhotoViewerFragment, which holds because getItem
            // creates only that type.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> reference = fragments.get(position);
                if (reference != null) {
                    // Clears the previous reference for this position before storing the new one,
                    // so an old fragment can't be reached through the map.
                    reference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Only the referent is cleared, not the key, so later lookups get a reference that
            // yields null.
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the asset path from a fixed folder prefix plus the file name. For example,
            // entry "a.jpg" at position 0 becomes the prefix followed by "a.jpg". Returns null if
            // the resources or any of the three arrays are missing.
            String photoFile = null;
            String title = null;
            String caption = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] filenames = resources.getStringArray(R.array.Gallery78999_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery78999_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery78999_photo_captions);

                if (filenames != null && titles != null && captions != null) {
                    // Uses the same prefix as getPhotoPath, so the viewer, sharing and wallpaper
                    // all read the same asset.
                    photoFile = "Gallery78999/gallery_560967_518100_78999/" + filenames[position];
                    title = titles[position];
                    caption = captions[position];
                } else {
                    return null;
                }


                // Passes the current captionState, so pages created after a toggle start in the
                // toggled state.
                return PhotoViewerFragment.newInstance(photoFile, title, caption, captionState, captionHelper);
            } else {
                return null;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery78999_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery78999_activity_title);

        // If the bundle lacks the key, the default is true, matching onRestoreInstanceState.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean(CAPTION_STATE_BUNDLE_KEY, true);
        } else {
            captionState = captionsEnabledByDefault;
        }

        captionHelper = CaptionHelper.getInstance(this);

        // Register for wallpaper change event.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages. For example, at density 2.0 this is
        // 32px, and the cast truncates any fraction.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Makes the activity receive scroll and selection events, which keep the caption
        // visibility in step with captionState.
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
            Bundle extras   = getIntent().getExtras();
            int index = -1;

            if (extras != null) {
                // With no extras or no key, index stays -1 and the pager keeps its default first
                // page.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // Jumps without animation; ViewPager clamps an index past the last page to the
                // last page.
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Loads the banner into the layout's ad container; onDelayedAdLoad repeats the same call
        // later.
        AdLoader.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void setContentView() {
        // Supplies the layout containing the pager and contentAdLayout, which onCreate looks up by
        // id.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Passes the literal "material" to the shared navigation helper to decide whether the
        // parent can be reached.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style id
        // is returned unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Persists the caption display state.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        if (savedInstanceState != null) {
            // Stored under CAPTION_STATE_BUNDLE_KEY, which onCreate and onRestoreInstanceState
            // read back.
            savedInstanceState.putBoolean(CAPTION_STATE_BUNDLE_KEY, captionState);
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {


        if (savedInstanceState != null) {
            // Sets captionState before super restores the view state; an absent key falls back to
            // true.
            captionState = savedInstanceState.getBoolean(CAPTION_STATE_BUNDLE_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; the same receiver instance is used for
        // both.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    private Uri saveImage(int index, boolean setAsWallpaper) {
        String photoPath = getPhotoPath(index);
        Uri fileUri = null;
        File fileToWrite = null;

        if (photoPath != "") {
            fileUri = Uri.parse(photoPath);
            if (fileUri != null) {
                String lastSegment = fileUri.getLastPathSegment();
                // Takes everything from the last dot, so "sunset.png" gives ".png". Asset file
                // names must contain a dot, because lastIndexOf would return -1 and substring
                // would throw.
                String extension = lastSegment.substring(lastSegment.lastIndexOf("."));

                String baseName = lastSegment;
                if (setAsWallpaper) {
                    baseName = "wallpaper";

                    if (lastSegment != null && !"".equals(lastSegment)) {
                        extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else if (lastSegment == null || "".equals(lastSegment)) {
                    baseName = "image";
                    extension = ".jpg";
                }

                // Path where you'll save the image.
                File targetDirectory = null;

                // From Froyo on, the public Pictures directory comes from the dedicated API; older
                // releases build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDirectory = new File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ), File.separator + "La Coiffures");
                } else {
                    targetDirectory = new File(
                        Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + 
						File.separator + "La Coiffures");
                }

                // Creates the subfolder the first time an image is saved.
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }

                String path = targetDirectory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, baseName, extension);
                }

                if (path != null) {
                    fileUri = Uri.parse(path);

                    if (fileUri != null) {
                        fileToWrite = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
            }
        }

        if (fileToWrite != null) {
            try {
                // openFd works only on assets stored uncompressed. For a compressed asset it
                // throws an IOException subtype, which reaches the catch block: the partial file
                // is deleted and a toast is shown.
                copyAsset(getResources().getAssets().openFd(photoPath), fileToWrite);

                // Asks the media scanner to index the new file so it appears in gallery apps and
                // MediaStore.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException e) {
                e.printStackTrace();
                fileToWrite.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return fileUri;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * its content Uri, for example id 42 gives EXTERNAL_CONTENT_URI with "42" appended. The scan
     * requested in saveImage runs asynchronously, so the row may not exist yet; in that case a row
     * is inserted directly if the file exists, and otherwise null is returned.
     */
    private static Uri getMediaStoreUri(Context context, File toUri) {
        String filePath = toUri.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath},
                null
        );

        if(cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (toUri.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);

            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            );
        } else {
            return null;
        }
    }

    private static String uniqueFileUri(String path, String baseName, String extension) {
        String uri = baseName + extension;
        int counter = 0;

        File f = new File(path, uri);
        while (f.exists()) {
            counter++;
            uri = baseName + counter + extension;
            f = new File(path, uri);
        }

        return "file://" + path + File.separator + uri;
    }

    /**
     * Streams the asset into dest through an 8 KiB buffer. Any IOException from copying or closing
     * is logged and rethrown, so saveImage can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor srcAfd, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buffer = new byte[8 * 1024];
            is = new BufferedInputStream(srcAfd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));

            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Fires for every wallpaper change while the activity is registered, but shows the success
     * toast only after a direct WallpaperManager write has set wallpaperSetPending. The flag is
     * cleared so that later changes stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(c, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperSetPending = false;
            }
        }
    }

    /**
     * If write-storage permission is already granted, it sets the current page as wallpaper at
     * once. Otherwise it shows a rationale dialog when the system advises one, or requests the
     * permission directly. Both requests use code 2, and onRequestPermissionsResult resumes with
     * setWallpaper when the permission is granted.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;

        int ret = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (ret != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // We've been denied once before.  Explain why we need the permission, then ask again.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog passes the same listener to both buttons; only the positive
                        // button leads to a request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                Gallery78999_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                        }
                    }
                };

                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        listener);
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Builds an OK/Cancel dialog with the given message, wiring both buttons to the one listener.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 2. An empty grantResults array, as happens when the request is
        // interrupted, counts as denied, and a denial does nothing further.
        if (requestCode == 2) {
            boolean permissionGranted = false;

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }

            if (permissionGranted) {
                setWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:

                ensureStoragePermission();
                consumed = true;

                break;
            case R.id.share:

                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }

                consumed = true;

                break;
            case R.id.captions:

                // Flips the shared flag first, so that applyCaptionState, the loop below and pages
                // created later by getItem all use the new value.
                captionState = !captionState;

                int position = pager.getCurrentItem();

                // The current page animates the change, the other pages switch directly.
                applyCaptionState(position, captionState, true);

                // Walks the weak-reference map for every position. The current position is skipped
                // because it was already animated above. A cleared reference gives null and is
                // skipped; such pages get the flag through getItem or the scroll callbacks when
                // they come back.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;

                    if (i != position && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionState, false);
                    }
                }

                consumed = true;

                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu, then removes captions and wallpaper items when their flags are off;
        // the null check comes after inflate has already used the menu.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with id R.id.share, so onOptionsItemSelected handles
            // it like the inflated items, and it is always shown in the action bar.
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group ids tell onContextItemSelected which action was chosen.
        if (wallpaperEnabled) {
            // Every entry uses item id 0; only the group id, 1 for wallpaper and 3 for share,
            // tells them apart.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        boolean consumed = false;

        int currentPosition = pager.getCurrentItem();
        // Both branches act only on the page the pager currently shows; the flags are checked
        // again here because the entries exist only when their flag is on.
        if (currentPosition != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }

                    consumed = true;
                    break;
                case 2:

                    consumed = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(currentPosition);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    consumed = true;
                    break;
                default:
                    consumed = super.onContextItemSelected(item);
            }
        } else {
            consumed = super.onContextItemSelected(item);
        }

        return consumed;
    }

    private Intent createShareIntent(int index) {
        Intent intent = null;

        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String assetPath = getPhotoPath(index);

            if (assetPath != "") {
                Uri imgUri = null;

                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String assetName = String.valueOf(System.currentTimeMillis()) + extension;

                File imgFile = new File(getFilesDir(), assetName);
                // Copy the asset to a private file that can be shared through the provider.
                try (InputStream inputStream = getAssets().open(assetPath);
                     FileOutputStream outputStream = new FileOutputStream(imgFile)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Reads up to 1024 bytes at a time and stops at the first read that
                        // returns zero or less.
                        int read = inputStream.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.close();
                    inputStream.close();

                    imgUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imgFile);

                    // Grants the receiving app read access to the content Uri, which it needs to
                    // open the private file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, imgUri);

                } catch (Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }

        return intent;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; it yields null whenever
     * createShareIntent does, and callers then start nothing.
     */
    private Intent createShareChooser(int index) {
        Intent intent = null;

        if (shareEnabled) {
            intent = createShareIntent(index);

            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Returns the prefixed asset path, or "" when position is out of range or the array entry is
     * empty. The other methods treat "" as meaning there is no photo.
     */
    private String getPhotoPath(int position) {
        String result = "";
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(R.array.Gallery78999_photo_files);

        if ((position >= 0 && position < fileNames.length) && (!"".equals(fileNames[position]))) {
            result = "Gallery78999/gallery_560967_518100_78999/" + fileNames[position];
        }

        return result;
    }

    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // From Gingerbread on, or when DeviceHelper prefers a chooser, the chooser path is
            // used. Otherwise the asset is written straight to WallpaperManager.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || DeviceHelper.prefersSetAsChooser()) {
                setWallpaperWithChooser(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before the write so the wallpaper-changed broadcast shows the
                        // success toast; reset on failure so a later unrelated change shows
                        // nothing.
                        wallpaperSetPending = true;

                        InputStream inputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(Gallery78999_Content.this);
                        try { manager.setStream(inputStream); } finally { inputStream.close(); }

                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperSetPending = false;

                        Toast.makeText(
                            Gallery78999_Content.this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a wallpaper-named copy through saveImage, resolves its MediaStore Uri and offers it to
     * apps handling ACTION_ATTACH_DATA through a chooser. If no activity can handle it, it uses
     * DeviceHelper's fallback when one exists, and otherwise writes the asset directly to
     * WallpaperManager.
     */
    private void setWallpaperWithChooser(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is always true inside this branch, so saveImage uses the
                // "wallpaper" base name.
                Uri imgUri = saveImage(position, wallpaperEnabled);
                File wallpaperFile = new File(imgUri.getPath());
                Uri mediaStoreUri = getMediaStoreUri(this, wallpaperFile);

                // With no MediaStore Uri, neither the chooser nor a fallback runs.
                if (mediaStoreUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants the chosen app read and write access to the MediaStore Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(
                        intent,
                        getString(R.string.set_as_chooser_title)
                    );

                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex1) {
                        if (DeviceHelper.hasWallpaperFallback()) {
                            DeviceHelper.openWallpaperFallback(this);
                        } else {
                            try {

                                if (photoPath != "") {
                                    try {
                                        // Same direct write as in setWallpaper: the flag lets the
                                        // receiver confirm success, and an IOException resets it
                                        // and shows the failure toast.
                                        wallpaperSetPending = true;

                                        InputStream inputStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager manager = WallpaperManager.getInstance(Gallery78999_Content.this);
                                        try { manager.setStream(inputStream); } finally { inputStream.close(); }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex2) {
                                        wallpaperSetPending = false;

                                        Toast.makeText(
                                            Gallery78999_Content.this,
                                            R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }

                            } catch (NullPointerException ex2) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bundle key shared by onSaveInstanceState, onRestoreInstanceState and onCreate.
     */
    public static final String CAPTION_STATE_BUNDLE_KEY = "CaptionState";

    /**
     * True only between a direct WallpaperManager write and either its failure or the next
     * wallpaper-changed broadcast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Final, so the instance registered in onCreate is the same one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

}
