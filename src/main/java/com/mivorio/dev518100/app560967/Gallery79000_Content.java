/*
 * Shows the gallery's bundled asset photos in a swipeable pager, with one PhotoViewerFragment per
 * page built from three parallel string arrays: file names, titles and captions. From the options
 * or context menu the user can share the current photo or set it as wallpaper. Caption visibility
 * is one activity-wide flag that is saved across recreation and pushed to fragments on scroll, on
 * page selection and on toggle; the adapter's map of weak references lets the activity reach
 * cached fragments. Setting a wallpaper first checks the storage permission, then either streams
 * the asset to WallpaperManager or copies it into public Pictures, registers it in MediaStore and
 * opens an ATTACH_DATA chooser. The wallpaperPending flag links a direct stream call to the
 * receiver registered in onCreate, which shows a success toast.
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Gallery79000_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();

    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * Set to 2 in setWallpaperWithPermission and reused by the rationale dialog's request;
     * onRequestPermissionsResult matches the literal 2, so the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once per instance; it gates the wallpaper menu item, the context menu entry and both
     * wallpaper code paths.
     */
    private boolean wallpaperSupported = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * A single instance, so the object registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before WallpaperManager.setStream. It is cleared on IOException or by the
     * receiver once the wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperPending = false;

    /**
     * Starts from captionsDefault, which is declared above and therefore already true here;
     * onCreate overwrites it from the saved "CaptionState" key.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Obtained in onCreate before the adapter exists, so every fragment built by getItem receives
     * a non-null helper.
     */
    private CaptionHelper captionHelper = null;

    private Uri copyAssetToPictures(int index, boolean forWallpaper) {
        String assetPath = assetPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                // The extension is taken from the last "." of the final path segment, e.g.
                // "beach.png" gives ".png".
                String fileExt = filename.substring(filename.lastIndexOf("."));
                String fileNameWithoutExt;
                if (forWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        fileExt = filename.substring(filename.lastIndexOf("."));
                        fileNameWithoutExt = "wallpaper";
                    } else {
                        fileNameWithoutExt = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        fileNameWithoutExt = "image";
                        fileExt = ".jpg";
                    } else {
                        fileNameWithoutExt = filename;
                    }
                }
                File picturesDir;
                // From FROYO on, the public Pictures API gives the base folder; older builds
                // assemble the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator+"La Coiffures");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"+File.separator+"La Coiffures");
                }
                // Creates the folder on first use so the copy has somewhere to land.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String destAssetUri = picturesDir.getAbsolutePath();
                if (destAssetUri != null) {
                    destAssetUri = uniqueFileUri(destAssetUri, fileNameWithoutExt, fileExt);
                }
                Uri destUri = null;
                File destFile = null;
                if (null != destAssetUri) {
                    destUri = Uri.parse(destAssetUri);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
                if (null != destFile)
                    try {
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                        copyDescriptorToFile(assetFd, destFile);
                        // Asks the media scanner to index the new file, so gallery apps and
                        // MediaStore can see it.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException ioExc) {
                        ioExc.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                return destUri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content Uri with the _ID appended; for example, id 42 becomes .../images/media/42. If there
     * is no row and the file exists, it inserts a row holding only DATA and returns the new Uri.
     * If the file is missing it returns null. The cursor is closed on both branches.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String directory, String filenameBase, String ext) {
        File destFilename = null;
        String destFilenameBase = filenameBase;
        int counter = 0;
        do {
            String filename = destFilenameBase + ext;
            destFilename = new File(directory, filename);
            if (destFilename.exists()) {
                counter++;
                destFilenameBase = filenameBase + counter;
            }
        } while (destFilename.exists());
        return "file://" + directory + File.separator + destFilenameBase + ext;
    }

    /**
     * Storage-permission gate in front of applyWallpaper. If the permission is already granted,
     * the wallpaper is applied to the current page at once. Otherwise it is requested with code 2,
     * first through a rationale dialog if Android says one should be shown. The grant comes back
     * through onRequestPermissionsResult, which applies the wallpaper.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, so only the positive button
                        // triggers the request; cancel simply leaves things unchanged.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery79000_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Updates a fragment.
     *
     * @param position
     *            the fragment's adapter position
     * @param captionsVisible
     *            specifies whether captions are currently visible
     * @param animate
     *            whether the fragment animates the change
     */
    private void updateFragment(int position, boolean captionsVisible, boolean animate) {
        // Guards against out-of-range positions, such as position + 1 from onPageScrolled on the
        // last page.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        // Going through instantiateItem also records the fragment in the adapter's weak-reference
        // map.
        PhotoViewerFragment fragment = (PhotoViewerFragment) this.adapter.instantiateItem(pager, position);

        if (fragment != null) {
            fragment.setCaptionVisible(captionsVisible, animate);
        }
    }

    /**
     * Streams the asset descriptor into destFile in 8 KB chunks until read returns -1. The input
     * stream is closed before the output stream. IOExceptions are logged and rethrown so the
     * caller can delete the partial file.
     */
    private static void copyDescriptorToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try
        {
            byte[] buffer = new byte[8192];
            int bytesRead;
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while((bytesRead = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
            }
        } // must close resources before exiting to ensure that resources are freed.
        // allow exception to leave method scope also
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // Both OK and Cancel call the same listener, so the listener must check which button was
        // pressed.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    /**
     * Builds an intent to launch a share dialog for the current photo.
     *
     * @param index
     *            the 0-based index of the current photo in the viewpager
     * @return the share intent
     */
    private Intent buildShareIntent(int index) {
        // Copies the asset into the app's private files directory under a name made of the current
        // milliseconds plus the asset's extension, e.g. "<millis>.jpg". It then exposes the copy
        // through a FileProvider content Uri. Any exception during the copy or the Uri creation
        // makes the result null, as do disabled sharing and an index with no asset.
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetPath = assetPath(index);

            if (assetPath != "") {
                String fileExt = assetPath.substring(assetPath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + fileExt;
                File destFile = new File(getFilesDir(), filename);

                try (InputStream is = getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(destFile)) {

                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // Stops as soon as read returns zero or -1.
                    while ((count = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();

                    // The provider authority is the package name followed by ".provider".
                    Uri destUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName()
                            + ".provider", destFile);

                    // The read grant lets the receiving app open the content Uri without storage
                    // permissions.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, destUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Builds a chooser for sharing the current photo.
     *
     * @param index
     *            the 0-based index of the current photo in the viewpager
     * @return the share intent as an intent chooser
     */
    private Intent createShareChooser(int index) {
        // Returns null when sharing is disabled or the share intent could not be built; callers
        // check for null before starting it.
        Intent chooser = null;
        if (shareEnabled) {

            Intent shareIntent = buildShareIntent(index);

            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Maps a pager index to a path inside the app's assets folder, e.g. entry "a.jpg" becomes
     * "Gallery79000/gallery_560967_518100_79000/a.jpg". An empty string means there is no asset:
     * either the index is outside the file-name array or its entry is empty.
     */
    private String assetPath(int index) {
        String assetPath = "";
        String[] assetFilenames = getResources().getStringArray(R.array.Gallery79000_photo_files);
        if (index >= 0 && index < assetFilenames.length && !"".equals(assetFilenames[index])) {
            assetPath =  "Gallery79000/gallery_560967_518100_79000/" + assetFilenames[index];
            return assetPath;
        }
        return assetPath;
    }

    /**
     * Attempts to apply the current photo as the wallpaper.
     *
     * @param index
     *            the 0-based index of the current photo in the viewpager
     */
    private void applyWallpaper(int index) {
        // Before GINGERBREAD, unless DeviceHelper prefers the chooser, the asset is streamed
        // straight into WallpaperManager. Every other case goes through setWallpaperViaIntent.
        if (wallpaperSupported) {

            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !DeviceHelper.prefersSetAsChooser()) {
                // Use setStream
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so the receiver reports success when the change
                        // broadcast arrives; the catch lowers it again on failure.
                        this.wallpaperPending = true;

                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try { wm.setStream(is); } finally { is.close(); }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                setWallpaperViaIntent(index);
            }

        }
    }

    /**
     * Attempts to apply the current photo as the wallpaper using ATTACH_DATA.
     *
     * @param index
     *            the 0-based index of the current photo in the viewpager
     */
    private void setWallpaperViaIntent(int index) {
        // Copies the asset to public Pictures, resolves its MediaStore Uri and offers it through
        // an ATTACH_DATA chooser. The chooser carries read and write grants and NEW_TASK.
        if (wallpaperSupported) {
            String assetPath = assetPath(index);
            if (assetPath != "") {
                Uri destUri = copyAssetToPictures(index, this.wallpaperSupported);
                File imageFile = new File(destUri.getPath());
                // A null result from findMediaUri, e.g. after a failed copy removed the file,
                // skips the chooser entirely.
                Uri imageUri = findMediaUri(this, imageFile);

                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {

                        // When no activity can handle the chooser, a device-specific fallback
                        // screen takes precedence. Only without one does the code repeat the
                        // direct setStream path used by applyWallpaper.
                        if (DeviceHelper.hasWallpaperFallback()) {
                            DeviceHelper.openWallpaperFallback(this);
                            return;
                        }

                        // If we can't set the wallpaper via intent, fall back to setStream.
                        try {
                            if (assetPath != "") {
                                try {
                                    this.wallpaperPending = true;

                                    InputStream is = getResources().getAssets().open(assetPath);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    try { wm.setStream(is); } finally { is.close(); }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ex2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException nullEx) {
                            // Ignore.
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the settling page and its right-hand neighbour get the current caption state, so a
        // partly visible page never shows a stale caption; neither animates.
        updateFragment(position, this.captionsVisible, false);
        updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.currentPhotoView = null; // Reset
        updateFragment(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery79000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
        // passes through unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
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
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        int index = this.pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1: // Set as wallpaper
                    if (this.wallpaperSupported) {
                        this.setWallpaperWithPermission();
                    }
                    result = true;
                    break;

                case 2: // Photo properties
                    result = true;
                    break;

                case 3: // Share
                    if (this.shareEnabled) {
                        Intent shareChooser = createShareChooser(index);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    result = true;

                    break;

                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The caption flag and captionHelper are set before the adapter is created, because the
        // adapter's getItem reads both.
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery79000_activity_title);

        // A saved bundle without the key falls back to visible captions.
        this.captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);
        this.captionHelper = CaptionHelper.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        this.adapter = new Gallery79000_Content.PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);

        // A 16 dp gap between pages converted to pixels; at density 2.0 that is 32 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);

        if (this.useIntentIndex) {
            int num;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                num = extras.getInt("index_position", -1);
            } else {
                num = -1;
            }
            // A missing extra or -1 leaves the pager on page 0; a valid index jumps there without
            // a scroll animation.
            if (num != -1) {
                this.pager.setCurrentItem(num, false);
            }
        }

        // Display the ads
        AdLoader.loadBanner(this,
            this.findViewById(R.id.contentAdLayout),
            AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items use their group id as the action key and item id 0; onContextItemSelected switches
        // on the group.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (this.wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadBanner(this,
            this.findViewById(R.id.contentAdLayout),
            AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case R.id.share:
                Intent shareChooser = this.createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                result = true;
                break;

            case R.id.set_as_wallpaper:
                this.setWallpaperWithPermission();

                result = true;
                break;

            case R.id.captions:
                // The current page animates through updateFragment. Other cached fragments from
                // the weak map switch without animation, and references cleared by destroyItem
                // yield null and are skipped.
                this.captionsVisible = !this.captionsVisible;

                // Update the fragments; only the current one animates.
                int current = this.pager.getCurrentItem();
                this.updateFragment(current, this.captionsVisible, true);
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> reference = this.adapter.fragments.get(i);
                    if (reference != null) {
                        cachedFragment = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != current && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(this.pager.getCurrentItem());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Restores the caption flag before the superclass restores the view state, defaulting to
        // visible when the key is absent.
        if (state != null) {
            this.captionsVisible = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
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

    @Override
    protected void setContentView() {
           setContentView(R.layout.photo_main);
    }
    /**
     * The page count is the length of the file-name array. The map keeps weak references from
     * positions to live fragments so the activity can reach them without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference makes later caption toggles skip the destroyed page; the map
            // entry itself remains.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> previousFragment = this.fragments.get(position);
            if (previousFragment != null) {
                previousFragment.clear();
            }
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery79000_photo_files).length;
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                // Three parallel arrays read at the same index; titles and captions must be at
                // least as long as file names or the lookup throws.
                String[] filenames = resources.getStringArray(R.array.Gallery79000_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery79000_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery79000_photo_captions);

                if (filenames != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery79000/gallery_560967_518100_79000/" + filenames[index], titles[index], captions[index],
                            captionsVisible, captionHelper);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = null;

                fragment = super.instantiateItem(container, position);
                if (fragment != null) {
                WeakReference<Fragment> previousFragment = this.fragments.get(position);
                if (previousFragment != null) {
                    previousFragment.clear();
                }
                this.fragments.put(position, new WeakReference<Fragment>((PhotoViewerFragment) fragment));
            }

            return fragment;
        }

    }

    /**
     * Only toasts while wallpaperPending is set, so wallpaper changes made through the chooser or
     * by other apps stay silent. It clears the flag, giving one toast per direct request.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver () {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery79000_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery79000_Content.this.wallpaperPending = false;
            }
        }
    }
}
