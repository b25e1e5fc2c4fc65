/*
 * Shows a fixed set of bundled asset photos in a swipeable pager and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Photo paths come from a string-array
 * resource with an asset folder prefix, and getPhotoPath is the common lookup for both the share
 * and the wallpaper paths. Wallpaper requests go through checkWritePermission, which either calls
 * setWallpaper at once or asks for storage permission and carries on in
 * onRequestPermissionsResult. setWallpaper either streams the asset into WallpaperManager or
 * copies it into a public Pictures subfolder, registers it with the media store and offers an
 * ACTION_ATTACH_DATA chooser. Caption visibility is held in captionsVisible, saved with the
 * instance state and pushed to live pages through weak references that the adapter keeps.
 */
package com.mivorio.dev518100.app560967;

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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

/**
 * onCreate registers this activity as the pager's page listener, and it uses the page callbacks to
 * keep captions in step on the pages being shown.
 */
public class Gallery78998_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * onSaveInstanceState stores captionsVisible under this Bundle key, and both onCreate and
     * onRestoreInstanceState read it back with a default of true.
     */
    private static final String KEY_CAPTION_STATE = "CaptionState";
    /**
     * Both permission request paths use this request code, and onRequestPermissionsResult acts
     * only on this value, and only when the first result is a grant.
     */
    private static final int REQUEST_WRITE_FILE_PERMISSION = 2;

    /**
     * The field is static, so every instance of the activity shares it, and isParentReachable is
     * its only user.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    Gallery78998_Content.PhotoPagerAdapter adapter;
    PhotoViewPager pager;

    private Uri saveImageToPictures(int position, boolean isWallpaper) {
        File targetFile;
        Uri returnValue = null;
        String photoFilePath = getPhotoPath(position);
        if (photoFilePath == "")
            return null;
        Uri photoUri = Uri.parse(photoFilePath);
        if (photoUri == null)
            return null;
        String fileName = photoUri.getLastPathSegment();
        String extension;
        // The extension keeps its leading dot, so "beach.jpg" gives ".jpg", which uniqueFileUri
        // appends directly after the base name.
        extension = fileName.substring(fileName.lastIndexOf("."));
        if (isWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                extension = ".jpg";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
        }
        File photoFilePictureDir;
        String pictureDirname = "La Coiffures";
        // From FROYO onward the platform's public pictures directory is used, and older releases
        // build the same kind of path by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            photoFilePictureDir =
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator +
                            pictureDirname);
        } else {
            photoFilePictureDir =
                    new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
                            pictureDirname);
        }
        if (!photoFilePictureDir.exists()) {
            // The result of mkdirs is not checked, so a folder that cannot be created only shows
            // up later as an IOException from the copy.
            photoFilePictureDir.mkdirs();
        }
        String fileUri = photoFilePictureDir.getAbsolutePath();
        if (fileUri != null) {
            fileUri = uniqueFileUri(fileUri, fileName, extension);
        }
        if (fileUri != null) {
            returnValue = Uri.parse(fileUri);
            if (returnValue != null) {
                targetFile = new File(returnValue.getPath());
            } else {
                targetFile = null;
            }
        } else
            targetFile = null;
        if (targetFile != null) {
            try {
                // openFd works only for assets stored uncompressed in the package; otherwise it
                // throws a FileNotFoundException, which is an IOException and so reaches the catch
                // below.
                copyAssetToFile(
                        Gallery78998_Content.this.getResources().getAssets().openFd(photoFilePath), targetFile);
                //Notify the media scanner that a file has been added to the media store.
                sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnValue));
            } catch (IOException e) {
                // A failed copy is removed and reported; the URI built above is returned either
                // way, and no media row is found for it.
                e.printStackTrace();
                targetFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return returnValue;
    }

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and returns
     * its content Uri, built as EXTERNAL_CONTENT_URI plus the row id. If no row matches and the
     * file exists, it inserts a row holding only that path and returns the resolver's result;
     * otherwise it returns null. Doing the lookup first means repeated calls for the same file
     * reuse one row instead of adding another.
     */
    private static Uri findOrInsertMediaUri(Context context, File targetFile) {
        String imagePath = targetFile.getAbsolutePath();
        String[] projection = {MediaStore.Images.Media._ID};
        String[] selectionArgs = new String[]{imagePath};
        String selection = MediaStore.Images.Media.DATA + "=? ";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, null);
        // moveToFirst returns false when nothing matches, and if several rows share the path only
        // the first one is used.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(columnIndex);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor has to be closed on the no-match path as well, since the early return above
        // only closes it when a row was found.
        if (cursor != null)
            cursor.close();
        if (targetFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static String uniqueFileUri(String dirname, String filename, String extension) {
        int count = 0;
        String fileUri = filename + extension;
        File targetFile = new File(dirname, fileUri);
        while (targetFile.exists()) {
            count += 1;
            fileUri = filename + count + extension;
            targetFile = new File(dirname, fileUri);
        }
        return "file://" + dirname + File.separator + fileUri;
    }

    /**
     * Shows a toast only for wallpaper changes this activity started through
     * setWallpaperDirectly. Clearing the flag limits it to one toast per request, and other
     * wallpaper changes are ignored.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // wallpaperPending is the outer activity's field, set by setWallpaperDirectly just
            // before it hands the stream to WallpaperManager.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per position from three parallel string arrays. It also keeps
     * weak references by position, so setCaptionState can reach live pages without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * destroyItem clears entries but does not remove them, so a lookup can return a reference
         * whose get() is null; callers must check for that.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                // All three arrays are read at the same index, so titles and captions need at
                // least as many entries as photo files, because getCount looks only at the photo
                // array.
                String[] photos = resources.getStringArray(R.array.Gallery78998_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery78998_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery78998_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    // Passing the current captionsVisible means a page made after a toggle already
                    // shows the right caption state.
                    return PhotoViewerFragment.newInstance("Gallery78998/gallery_560967_518100_78998/" + photos[position], titles
                            [position], captions[position], captionsVisible, captionHelper);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            Resources resources = getResources();
            String[] photos = resources.getStringArray(R.array.Gallery78998_photo_files);
            return photos.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakFragment = fragments.get(position);
            if (weakFragment != null) {
                weakFragment.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns the fragment the manager still holds for this position
            // or creates one through getItem, so setFragmentCaption calling this method can bring
            // a page into being.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                // Keep a weak reference to the fragment for this position
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> weakFragment = fragments.get(position);
                // Clears the older reference for this position before storing a new one, so at
                // most one tracked fragment exists per position.
                if (weakFragment != null)
                    weakFragment.clear();
                weakFragment = new WeakReference<Fragment>(fragment);
                fragments.put(position, weakFragment);
            }
            return obj;
        }
    }

    int selectedPosition = -1;
    /**
     * This flag controls whether onCreate reads the "index_position" extra and jumps to that page.
     */
    private boolean restoreSelection = true;
    /**
     * This value is computed once when the activity is constructed. It hides the wallpaper menu
     * entries and makes setWallpaper and attachAsWallpaper return early.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final Gallery78998_Content.WallpaperReceiver wallpaperReceiver = new Gallery78998_Content.WallpaperReceiver();
    /**
     * The flag is true only between setWallpaperDirectly starting a change and either the first
     * wallpaper-changed broadcast or the failure path clearing it.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initialisers run in declaration order, so captionsEnabled is already set when this
     * line copies it.
     */
    private boolean captionsVisible = captionsEnabled;
    private CaptionHelper captionHelper = null;
    /**
     * Every checkWritePermission call sets this field, and the rationale dialog's callback reads
     * it later to choose its request code.
     */
    private int permissionRequestCode;

    /**
     * Dispatches on the group ids used in onCreateContextMenu: group 1 starts the wallpaper
     * permission check and group 3 shares. Group 2 is consumed with no action, and any other group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent shareIntent;
        int position = pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkWritePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    shareIntent = createShareChooser(position);
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: captionsVisible and captionHelper are set before the adapter
        // is attached, because getItem passes both to every new page. The receiver registered here
        // is unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery78998_activity_title);
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        } else {
            captionsVisible = captionsEnabled;
        }
        captionHelper = CaptionHelper.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the current screen density, so at a density of 2.0 the
        // margin is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        int selection = -1;
        if (restoreSelection) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The value is -1 when the extra is missing, and then the pager stays on its first
                // page. Otherwise setCurrentItem with false jumps to the page without animating.
                selection = extras.getInt("index_position", -1);
            }
            if (selection != -1) {
                pager.setCurrentItem(selection, false);
            }
        }
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group ids added here must match the cases in onCreateContextMenu's partner,
        // onContextItemSelected, or the choices do nothing.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu may contain the captions and wallpaper items, and each is removed when
        // its feature is off. The share item is then added in code with the id R.id.share, which
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0,
                    R.string.options_menu_share);
            if (shareItem != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share on the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent;
        int position;
        switch (item.getItemId()) {
            case R.id.captions:
                setCaptionState(!captionsVisible);
                return true;
            case R.id.set_as_wallpaper:
                // This case does not check wallpaperEnabled itself. The item is removed from the
                // menu when wallpaper is off, and setWallpaper also returns early in that case.
                checkWritePermission();
                return true;
            case R.id.share:
                position = pager.getCurrentItem();
                shareIntent = createShareChooser(position);
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The current page gets animate true, other live pages false. Pages made later read
     * captionsVisible in getItem, so they pick up the new state.
     */
    private void setCaptionState(boolean isCaptionsVisible) {
        captionsVisible = isCaptionsVisible;
        int position = pager.getCurrentItem();
        // Animates only the page the user is looking at. setFragmentCaption may create that page
        // through instantiateItem if it does not exist yet.
        setFragmentCaption(position, captionsVisible, true);
        for (int index = 0; index < adapter.getCount(); ++index) {
            Fragment fragment = null;
            WeakReference<Fragment> weakFragment = adapter.fragments.get(index);
            if (weakFragment != null) {
                fragment = weakFragment.get();
            }
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
            // The current page was already handled above, and references that have been cleared or
            // collected give null and are skipped.
            if (index != position && photoFragment != null) {
                photoFragment.setCaptionVisible(captionsVisible, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page at position and the one after it are partly on screen, so
        // both get the current state without animation; setFragmentCaption ignores position + 1
        // past the last page.
        setFragmentCaption(position, captionsVisible, false);
        setFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.currentPhotoView = null;
        setFragmentCaption(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery78998_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Maps the two unpinned detail styles to their pinned counterparts and passes any other
        // style through unchanged.
        return resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ?
                R.style.DetailOverrides_PinnedWithBackgroundImage : resId == R.style.DetailOverrides_UnpinnedNoImage ? R.style
                .DetailOverrides_PinnedNoImage : resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_FILE_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int position = pager.getCurrentItem();
                    setWallpaper(position);
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key is read here as well as in onCreate, so captionsVisible holds the saved
            // state before the superclass restores the views.
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass saves first, and the caption flag is then added to the same Bundle under
        // KEY_CAPTION_STATE.
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean(KEY_CAPTION_STATE, captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When the permission is already granted, setWallpaper runs at once. Otherwise a rationale
     * dialog is shown if the platform asks for one, and tapping OK sends the request; in every
     * other case the request is sent directly. Both routes use request code 2, so the answer
     * arrives in onRequestPermissionsResult. Cancel uses the same listener, but its default branch
     * does nothing.
     */
    private void checkWritePermission() {
        permissionRequestCode = REQUEST_WRITE_FILE_PERMISSION;
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                showPermissionRationale(rationale, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery78998_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_FILE_PERMISSION);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    private void setFragmentCaption(int position, boolean visible, boolean animate) {
        // The range check drops positions such as -1 or getCount(), which onPageScrolled's
        // position + 1 gives on the last page. instantiateItem returns the existing or newly
        // created fragment and also records its weak reference.
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (photoFragment != null) {
                photoFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the asset through an 8 KB buffer until read returns -1, then closes the input and
     * then the output in the finally block. Closing the buffered output flushes its last bytes, so
     * an error there is rethrown too. Every IOException is logged and rethrown, so the caller's
     * catch deletes the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            int readSize;

            while ((readSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the which argument it
        // receives.
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(rationale)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create().show();
    }

    /**
     * Copies the asset into the app's private files folder under a name made of the current
     * millisecond count plus the original extension, for example "<millis>.jpg". It then turns the
     * file into a content Uri through FileProviderWrapper with the authority packageName +
     * ".provider", and the read grant lets the receiving app open it. Any exception returns null,
     * and callers then start nothing.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoPath = getPhotoPath(position);
            if (photoPath == "")
                return null;
            String extension = photoPath.substring(photoPath.lastIndexOf("."));
            String filename = System.currentTimeMillis() + extension;
            File outputFile = new File(this.getFilesDir(), filename);

            try (InputStream is = getAssets().open(photoPath);
                 FileOutputStream fos = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[1024];
                int size;
                // The loop reads up to 1024 bytes at a time and stops when read returns -1 at the
                // end of the stream.
                while ((size = is.read(buffer, 0, 1024)) > 0) {
                    fos.write(buffer, 0, size);
                }
                fos.close();
                is.close();

                Uri cacheUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider",
                        outputFile);

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, cacheUri);
            } catch (Exception e) {
                return null;
            }
        }
        return shareIntent;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. It returns null when sharing is off
     * or the copy failed, and both callers check for that null.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photos = resources.getStringArray(R.array.Gallery78998_photo_files);
        // Returns "" for an out-of-range position or a blank array entry, and callers treat that
        // as no photo. Otherwise the asset folder is prefixed, so an entry "d.jpg" becomes
        // "Gallery78998/gallery_560967_518100_78998/d.jpg".
        return position < 0 || position >= photos.length || "".equals(photos[position]) ? "" :
                "Gallery78998/gallery_560967_518100_78998/" + photos[position];
    }

    private void setWallpaper(int position)
    {
        if (!wallpaperEnabled)
            return;
        // The direct route is used only below GINGERBREAD and when DeviceHelper does not prefer
        // the chooser; every other case goes through the chooser route.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceHelper.prefersSetAsChooser()){
            setWallpaperDirectly(position);
        } else {
            attachAsWallpaper(position);
        }
    }

    private void setWallpaperDirectly(int position)
    {
        String photoPath = getPhotoPath(position);
        if (photoPath == "")
            return;
        try {
            // The flag is set before setStream so the wallpaper-changed broadcast that follows is
            // recognised by WallpaperReceiver. The inner finally closes the asset stream even if
            // setStream throws, and a failure clears the flag again and shows a toast.
            wallpaperPending = true;
            InputStream inStream = getResources().getAssets().open(photoPath);
            try { WallpaperManager.getInstance(Gallery78998_Content.this).setStream(inStream); } finally { inStream.close(); }
            getActivityTitleForAnalytics();
        } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void attachAsWallpaper(int position)
    {
        if (!wallpaperEnabled) {
            return;
        }
        String photoPath = getPhotoPath(position);
        if (photoPath == "") {
            return;
        }
        boolean isWallpaper = true;
        // Saves a copy of the photo, turns it into a media store content Uri and offers
        // ACTION_ATTACH_DATA through a chooser with read and write grants. The MIME type is also
        // put in a "mimeType" extra, and the chooser gets FLAG_ACTIVITY_NEW_TASK.
        Uri uri = saveImageToPictures(position, isWallpaper);
        uri = findOrInsertMediaUri(this, new File(uri.getPath()));
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(intent,
                getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException noHandler) {
            // When no app handles the chooser, DeviceHelper's wallpaper fallback is used if the
            // device has one; otherwise the wallpaper is set directly from the asset stream.
            if (DeviceHelper.hasWallpaperFallback()) {
                DeviceHelper.openWallpaperFallback(this);
            }
            else {
                try {
                    setWallpaperDirectly(position);
                } catch (NullPointerException e) {
                }
            }
        }
    }
}
