/*
 * Shows a swipeable gallery of photos bundled as assets, whose file names, titles and captions
 * come from three parallel string arrays indexed by page position. onCreate builds a
 * PhotoPagerAdapter over a PhotoViewPager and opens the page given by the launching intent's
 * "index_position" extra. One caption-visibility flag is pushed into the page fragments when a
 * page is selected, scrolled or toggled from the menu, and it is saved across recreation. Share
 * copies the current asset into private files and sends it through a FileProvider URI.
 * Set-as-wallpaper checks the storage write permission, then copies the asset to the public
 * Pictures folder for an attach-data chooser, or streams it to WallpaperManager directly; a
 * registered receiver confirms only those direct sets.
 */
package com.mivorio.dev518100.app560967;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery78995_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int pendingIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * When true, onCreate moves the pager to the page named by the intent extra; nothing in the
     * class sets it to false.
     */
    private boolean honorIntentIndex = true;
    /**
     * Fixed when the activity is constructed; it gates the options menu item, the context menu
     * item and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks or unregistering throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Raised just before a direct WallpaperManager set and lowered on failure or when the change
     * broadcast arrives, so each successful direct set gives one toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility shared by every page; it starts from captionsEnabled and is restored from
     * the "CaptionState" key after recreation.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Static, so one helper instance serves every instance of this activity.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    private CaptionHelper captionHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery78995_activity_title);
        if (savedInstanceState != null) {
            // A missing key falls back to true, which shows captions.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        captionHelper = CaptionHelper.getInstance(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // The filter holds only the wallpaper-changed action, so onReceive runs for no other
        // broadcast.
        this.registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the current screen; at a density of 2.0 the gap between
        // pages is 32 pixels.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics()));
        // The adapter has to be attached before setCurrentItem below, or the pager has no pages to
        // jump to.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (honorIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            int initialIndex = -1;
            if (extras != null) {
                // Without extras or without the key the index stays -1, and the pager remains on
                // page 0.
                initialIndex = extras.getInt("index_position", -1);
            }
            if (initialIndex != -1) {
                // False jumps straight to the page with no smooth-scroll animation.
                viewPager.setCurrentItem(initialIndex, false);
            }
        }

        // The same banner load is repeated by onDelayedAdLoad.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items are inflated from the menu resource first, then removed here when their
            // feature flag is off.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code rather than taken from the menu resource, and it always shows as
        // a toolbar action with an icon.
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // The chooser is null when the asset cannot be copied; the item is still reported
                // as handled.
                Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.captions:
                // The flag flips first; the visible page then gets an immediate UI update, while
                // the loop below touches only the other pages.
                captionState = !captionState;
                int currentItem = viewPager.getCurrentItem();
                updatePageFragment(currentItem, captionState, true);
                // Only pages that are still alive in the adapter are updated
                for (int index = 0; index < pagerAdapter.getCount(); ++index) {
                    Fragment fragment = null;
                    // An entry can be missing, or its reference cleared by destroyItem or by
                    // garbage collection, so fragment may stay null.
                    final WeakReference<Fragment> ref = pagerAdapter.fragments.get(index);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    // The current page is skipped because it was already updated with
                    // needsUIUpdate set to true.
                    if (index != currentItem && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Same key as the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key again defaults to true, matching onCreate.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's currentPhotoView and refreshes the caption state of the page at position,
        // without a UI update.
        viewPager.currentPhotoView = null;
        updatePageFragment(position, captionState, false);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag the page at position and the one to its right can both be on screen, so
        // both get the flag; a position one past the last page is dropped by the bounds check in
        // updatePageFragment.
        updatePageFragment(position, captionState, false);
        updatePageFragment(position + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    private void updatePageFragment(int position, boolean captionState,
                                    boolean needsUIUpdate) {
        // Positions outside 0 to getCount() minus 1 are ignored, so callers may pass position + 1
        // without checking.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the live fragment for the position or creates one through
            // getItem, and in both cases records it in the adapter's fragments map.
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionState, needsUIUpdate);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery78995_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed to the shared helper as it is.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Maps each unpinned detail style to its pinned counterpart; any other style id from the
        // base class is returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must equal the request code used in checkPermissionAndSetWallpaper so the result is
        // routed here and not to the base class.
        final int _WALLPAPER_REQUEST = 2;
        if (requestCode == _WALLPAPER_REQUEST) {
            // A cancelled request delivers an empty grantResults array, so nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the page that is current when the result arrives, which can differ from the
                // page current at the request.
                setAsWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Read by the rationale dialog's listener, which runs after this method has returned.
     */
    private int permissionRequestCode;

    private void checkPermissionAndSetWallpaper() {
        final int _WALLPAPER_REQUEST = 2;
        permissionRequestCode = _WALLPAPER_REQUEST;
        final String _WRITE_PERMISSION = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final int hasWritePermission = ContextCompat.checkSelfPermission(Gallery78995_Content.this, _WRITE_PERMISSION);
        if (hasWritePermission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before, so an explanation dialog is
            // shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery78995_Content.this, _WRITE_PERMISSION)) {
                final String resourceString = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Both dialog buttons share this listener; only the positive button goes
                        // on to request the permission, and cancel does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                    Gallery78995_Content.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode
                            );
                        }
                    }
                };
                showPermissionRationale(resourceString, okClickListener);
            } else {
                ActivityCompat.requestPermissions(
                        Gallery78995_Content.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        _WALLPAPER_REQUEST
                );
            }
        } else {
            // Already granted, so the current page is handled at once with no dialog.
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String resourceString, DialogInterface.OnClickListener okClickListener) {
        new android.support.v7.app.AlertDialog.Builder(Gallery78995_Content.this)
                .setMessage(resourceString)
                .setPositiveButton(android.R.string.ok, okClickListener)
                .setNegativeButton(android.R.string.cancel, okClickListener)
                .create()
                .show();
    }

    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // On API 9 and above the attach-data chooser path is always taken; the direct stream
            // below runs only on older platforms where DeviceHelper does not prefer the chooser.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || DeviceHelper.prefersSetAsChooser()) {
                attachAsWallpaper(index);
            } else {
                final String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // finds it set and shows the success toast.
                        wallpaperPending = true;
                        InputStream istr = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        // The finally closes the asset stream even when setStream throws.
                        try { wallpaperManager.setStream(istr); } finally { istr.close(); }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Lowered on failure so a later wallpaper change made elsewhere does not
                        // show a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    private void attachAsWallpaper(int index) {
        if (wallpaperEnabled) {
            final String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                Uri fileUri = saveImageToPictures(index, wallpaperEnabled);
                // The file path is turned into a MediaStore content URI, found by path or newly
                // inserted, which other apps can open with the granted permissions.
                fileUri = findMediaUri(this, new File(fileUri.getPath()));
                if (fileUri != null) {
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setDataAndType(fileUri, "image/*");
                    setAs.putExtra("mimeType", "image/*");
                    // Read and write grants let the receiving app open the content URI.
                    setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent attachImageIntent = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    // A new task is needed when the chooser is started with a flag set from an
                    // activity context that may be finishing.
                    attachImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(attachImageIntent);
                        // Returning here skips the fallbacks, which run only when no activity can
                        // handle the chooser.
                        return;
                    } catch (ActivityNotFoundException e) {
                        // A device-specific wallpaper screen is preferred when DeviceHelper offers
                        // one; otherwise the asset is streamed straight to WallpaperManager.
                        if (DeviceHelper.hasWallpaperFallback()) {
                            DeviceHelper.openWallpaperFallback(this);
                        } else {
                            // No app handles "set as": set the wallpaper directly
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream istr = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try { wallpaperManager.setStream(istr); } finally { istr.close(); }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    private String getPhotoPath(int index) {
        // Out-of-range indexes and blank array entries give an empty string, which every caller
        // treats as no photo.
        final String[] photo_files = getResources().getStringArray(R.array.Gallery78995_photo_files);
        if (index >= 0 && index < photo_files.length && !"".equals(photo_files[index])) {
            // An entry of "a.jpg" becomes "Gallery78995/gallery_560967_518100_78995/a.jpg", a path
            // relative to the assets root.
            return "Gallery78995/gallery_560967_518100_78995/" + photo_files[index];
        }
        return "";
    }

    private Intent createShareChooser(int index) {
        Intent shareIntent;
        // The assignment inside the condition builds the send intent only when sharing is enabled,
        // and a null intent yields a null chooser.
        if (shareEnabled && (shareIntent = buildShareIntent(index)) != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    private Intent buildShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            final String photoPath = getPhotoPath(index);
            if (!photoPath.equals("")) {
                // Takes the extension from the last dot, dot included, and prefixes the current
                // time in milliseconds, so a path ending in "a.png" becomes a name such as
                // "123456.png" in the app's private files folder.
                String photoFile = photoPath.substring(photoPath.lastIndexOf("."));
                photoFile = System.currentTimeMillis() + photoFile;
                File temp = new File(getFilesDir(), photoFile);
                Uri shareUri = null;
                // Try-with-resources closes both streams even when the copy or the URI lookup
                // throws.
                try (InputStream is = getAssets().open(photoPath);
                     FileOutputStream fos = new FileOutputStream(temp)) {
                    final int BUFFER_SIZE = 1024;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = 0;
                    // Copies in 1024-byte chunks until read returns 0 or -1.
                    while ((len = is.read(buffer, 0, BUFFER_SIZE)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();
                    // The authority is the package name plus ".provider", and it must match the
                    // FileProvider declared for the app.
                    shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", temp);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    // Any failure, whether a missing asset, a write error or a provider mismatch,
                    // gives null, so no share chooser is shown.
                    return null;
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                return shareIntent;
            }
        }
        return null;
    }

    private Uri saveImageToPictures(int index, boolean forWallpaper) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            File dstFile = null;
            Uri photoUri = null;
            // The asset path is parsed as a URI only to take its last path segment as the file
            // name.
            photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String fname = photoUri.getLastPathSegment();
                String ext = fname.substring(fname.lastIndexOf("."));
                // Wallpaper copies always get the base name "wallpaper" with the asset's
                // extension, so "a.png" is saved as "wallpaper.png", then "wallpaper1.png", and so
                // on.
                if (forWallpaper) {
                    if (fname == null || "".equals(fname)) {
                        fname = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fname.substring(fname.lastIndexOf("."));
                        fname = "wallpaper";
                    }
                } else {
                    if (fname == null || "".equals(fname)) {
                        fname = "image";
                        ext = ".jpg";
                    }
                }
                File dstDir;
                // From API 8 the platform's public Pictures directory is used; older platforms
                // build the same path by hand under external storage, with the same fixed
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dstDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "La Coiffures");
                } else {
                    dstDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator
                                    + "Pictures" + File.separator + "La Coiffures");
                }
                if (!dstDir.exists()) {
                    dstDir.mkdirs();
                }

                String dstFilePath = dstDir.getAbsolutePath();

                if (dstFilePath != null) {
                    dstFilePath = uniqueFileName(dstFilePath, fname, ext);
                }

                if (dstFilePath != null) {
                    // Parsed back into a URI so getPath yields the plain filesystem path for the
                    // File below.
                    photoUri = Uri.parse(dstFilePath);
                    if (photoUri != null) {
                        dstFile = new File(photoUri.getPath());
                    }
                } else {
                    photoUri = null;
                }
                if (dstFile != null) {
                    try {
                        AssetFileDescriptor assetFile = getResources().getAssets()
                                .openFd(photoPath);
                        copyAssetToFile(assetFile, dstFile);
                        // Asks the media scanner to index the new file so it appears in MediaStore
                        // and gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(intent);
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        // Removes any partly written file before the failure toast.
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            // The URI points at the destination path; attachAsWallpaper looks that path up in
            // MediaStore.
            return photoUri;
        }
        return null;
    }

    /**
     * Tries name plus ext, then appends 1, 2 and so on until no file exists; with wallpaper.png
     * and wallpaper1.png present it returns the URI for wallpaper2.png.
     */
    private static String uniqueFileName(String dir, String name, String ext) {
        String result = name + ext;
        File f = new File(dir, result);
        int idx = 0;
        while (f.exists()) {
            ++idx;
            result = name + idx + ext;
            f = new File(dir, result);
        }
        return "file://" + dir + File.separator + result;
    }

    /**
     * Streams an asset into a file through 8 KiB buffered streams; errors are logged and rethrown
     * so saveImageToPictures can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File dstFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final int BUFFER_SIZE = 8 * 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            int len = 0;
            // Reads until end of stream, which read reports as -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        } finally {
            // Both streams are closed here on success and on failure; a close error is also logged
            // and rethrown.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    /**
     * Resolves a file to a MediaStore images content URI: it queries by the absolute path in the
     * DATA column and, when no row matches, inserts one for a file that exists; otherwise it
     * returns null.
     */
    private static Uri findMediaUri(Context contentContext, File f) {
        Uri uri = null;
        final ContentResolver resolver = contentContext.getContentResolver();
        final String filepath = f.getAbsolutePath();
        final String[] whereFile = new String[]{MediaStore.Images.Media._ID};
        final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                whereFile,
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filepath},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // Builds the content URI by appending the row id to the external images URI.
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (f.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filepath);
                uri = contentContext.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both the found and the insert paths.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Wallpaper and share items both use id 0, so onContextItemSelected tells them apart
            // by group id (1 and 3).
            menu.add(PhotoPagerAdapter.CONTEXT_MENU_GROUP_WALLPAPER,
                    PhotoPagerAdapter.CONTEXT_MENU_ID_WALLPAPER, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(PhotoPagerAdapter.CONTEXT_MENU_GROUP_SHARE, PhotoPagerAdapter.CONTEXT_MENU_ID_SHARE,
                    0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int currentItem = viewPager.getCurrentItem();
        // getCurrentItem of -1 leaves the item to the base class.
        if (currentItem != -1) {
            Intent shareIntent = null;
            switch (item.getGroupId()) {
                case PhotoPagerAdapter.CONTEXT_MENU_GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case PhotoPagerAdapter.CONTEXT_MENU_GROUP_SHARE:
                    // The chooser is started only when sharing is enabled and the asset copy
                    // succeeded.
                    if (shareEnabled && (shareIntent = createShareChooser(currentItem)) != null) {
                        startActivity(shareIntent);
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private static final int CONTEXT_MENU_GROUP_WALLPAPER = 1;
        private static final int CONTEXT_MENU_GROUP_SHARE = 3;
        private static final int CONTEXT_MENU_ID_WALLPAPER = 0;
        private static final int CONTEXT_MENU_ID_SHARE = 0;
        /**
         * Maps page position to a weak reference of its fragment so the activity can reach live
         * pages without keeping them in memory; filled by instantiateItem and cleared by
         * destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) {
                // The reference is cleared but the entry stays, so later lookups find a reference
                // whose get returns null.
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // Page count is the length of the file array; the title and caption arrays must be at
            // least as long, since getItem indexes all three with the same position.
            return (getResources().getStringArray(R.array.Gallery78995_photo_files).length);
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery78995_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery78995_photo_titles);
                String[] photoSubTitles = res.getStringArray(R.array.Gallery78995_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoSubTitles != null)) {
                    // Each new fragment receives the current captionState, so pages created after
                    // a toggle already match it.
                    return PhotoViewerFragment.newInstance(
                            "Gallery78995/gallery_560967_518100_78995/" +
                                    photoFiles[position], photoTitles[position],
                            photoSubTitles[position], captionState, captionHelper);
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position or creates
            // one through getItem.
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                final WeakReference<Fragment> ref = fragments.get(position);
                if (ref != null) {
                    // Any older reference for the position is cleared before the new one replaces
                    // it.
                    ref.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(frag));
            }

            return obj;
        }
    }

    final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes are ignored unless this activity raised the flag just before a
            // direct set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Lowered after the toast so each direct set reports success only once.
                wallpaperPending = false;
            }
        }
    }
}
