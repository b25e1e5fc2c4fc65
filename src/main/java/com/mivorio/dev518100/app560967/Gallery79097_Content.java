/*
 * Shows the gallery's photos as swipeable pages, one PhotoViewerFragment per entry in the
 * Gallery79097_photo_files array, and opens on the "index_position" intent extra when it is
 * present. The options menu and a context menu let the user toggle captions, share the current
 * photo or set it as wallpaper. Sharing copies the asset into internal storage and hands a
 * FileProvider URI to a chooser. Wallpaper runs after a storage permission check, and it either
 * streams the asset into WallpaperManager or copies it to public Pictures and opens a "set as"
 * chooser. The captionsShown flag survives recreation and is pushed to fragments when pages
 * scroll, are selected or are toggled, and a registered receiver confirms a wallpaper change only
 * while wallpaperPending is set.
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

public class Gallery79097_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int currentPage;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Request code used by the rationale dialog's permission request. It is set to 2 before each
     * storage check so that case 2 in onRequestPermissionsResult matches it.
     */
    private int permissionRequestCode;
    /**
     * Static, so all instances share one helper; here it is used only for isParentReachable.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    /**
     * When true, onCreate moves the pager to the "index_position" extra instead of leaving it on
     * the first page.
     */
    private boolean useIntentIndex;
    /**
     * Computed once per instance from WallpaperSupport. It decides whether the wallpaper menu and
     * context items exist, and setWallpaper and setAsWallpaper do nothing while it is false.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsAvailable;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set just before a direct WallpaperManager write, and cleared when that write fails or by the
     * receiver after its toast. A success toast therefore appears only for a write this activity
     * started.
     */
    private boolean wallpaperPending;
    /**
     * Caption state applied to every page. It is restored from the "CaptionState" key in onCreate
     * and onRestoreInstanceState.
     */
    private boolean captionsShown;
    /**
     * Null until onCreate. getItem passes it to each new fragment, so pages must not be built
     * before onCreate assigns it.
     */
    private CaptionHelper captionHelper;

    /**
     * Holds the defaults only; onCreate sets captionsShown again from saved state or from
     * captionsAvailable.
     */
    public Gallery79097_Content() {
        this.currentPage = -1;
        this.useIntentIndex = true;
        this.wallpaperEnabled = !WallpaperSupport.isDisabled();
        this.shareEnabled = true;
        this.captionsAvailable = true;
        this.wallpaperReceiver = new WallpaperSetReceiver();
        this.wallpaperPending = false;
        this.captionsShown = this.captionsAvailable;
        this.captionHelper = null;
    }

    // Appends a counter to the name until no file of that name exists in the directory.
    private static String uniqueFilePath(final String directory, final String name, final String extension) {
        int counter = 0;
        String fileName = name + extension;
        File file = new File(directory, fileName);
        // For name "wallpaper" and extension ".jpg", it tries wallpaper.jpg, then wallpaper1.jpg,
        // wallpaper2.jpg, and so on until a name is free.
        while (file.exists()) {
            counter++;
            fileName = name + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the file's absolute path and
     * returns that row's content URI. If there is no row and the file exists, it inserts a row
     * holding only that path and returns the new URI; otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file) {
        final String absolutePath = file.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{absolutePath}, null);
        // The cursor is closed on the hit path here and on the miss path just below.
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Copies photo index from assets into the public Pictures/La Coiffures folder under a free
     * name and asks the media scanner to index it. With forWallpaper set, the base name is
     * "wallpaper" and the asset's extension is kept. A copy error removes the partial file and
     * shows the failure toast; the target URI is returned either way.
     */
    private Uri copyToPictures(int index, final boolean forWallpaper) {
        final String photoAssetPath = this.getPhotoAssetPath(index);
        if (photoAssetPath != "") {
            final Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                final String lastPathSegment = assetUri.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String fileName;
                // For an asset ".../x.png" with forWallpaper set, the target becomes base
                // "wallpaper" with extension ".png".
                if (forWallpaper) {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                else {
                    fileName = lastPathSegment;
                }
                File directory;
                // getExternalStoragePublicDirectory exists from FROYO on. Older devices build the
                // same Pictures/La Coiffures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "La Coiffures");
                }
                else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "La Coiffures");
                }
                // If the folder cannot be created, the FileOutputStream in copyAssetToFile throws,
                // and the inner catch deletes the file and shows the toast.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String path = directory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFilePath(path, fileName, extension);
                }
                Uri fileUri = null;
                File targetFile = null;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed. If it
                        // fails, the copy is skipped and the outer catch shows the toast.
                        final AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoAssetPath);
                        try {
                            copyAssetToFile(descriptor, targetFile);
                            // The scan broadcast asks the media scanner to index the new file so
                            // MediaStore and gallery apps can see it.
                            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            targetFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Writing to public Pictures needs WRITE_EXTERNAL_STORAGE. If it is already granted, the
     * current page is set straight away. Otherwise permission is requested with code 2, and
     * onRequestPermissionsResult resumes setWallpaper on whatever page is current then.
     */
    private void checkStoragePermissionAndSetWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // This is true once the user has denied the permission before, so an explanation
            // dialog is shown before the request is made again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Only the positive button leads to the permission request; any other button
                        // leaves the wallpaper unset.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery79097_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery79097_Content.this.permissionRequestCode);
                        }
                    }
                });
            }
            else {
                // The literal 2 matches permissionRequestCode and case 2 in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            this.setWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Applies caption visibility to the fragment of the page at position. Indices outside
     * 0..count-1, such as position + 1 past the last page, are ignored. instantiateItem reuses the
     * fragment already held for that position, or creates one.
     */
    private void refreshPhotoFragment(final int position, final boolean visible, final boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset descriptor into file in 8 KB chunks through buffered streams. Any read,
     * write or close IOException is printed and rethrown, and copyToPictures then deletes the
     * partial file.
     */
    private static void copyAssetToFile(final AssetFileDescriptor descriptor, final File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 at end of stream. Only the bytes actually read in each pass are
            // written, so a short final chunk adds no stray bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            // Closing out also flushes whatever is still in its buffer to the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
                throw ex3;
            }
        }
    }

    /**
     * OK and Cancel both call the same listener, which tells them apart by its which argument.
     */
    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery79097_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and keeps the with-image or
     * no-image choice. Any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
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

    /**
     * Copies the asset into internal storage as "<current millis><ext>", then shares it through a
     * FileProvider URI. The read grant gives the receiver access to that URI. Returns null when
     * sharing is off, the index has no photo, or any step throws.
     */
    private Intent createShareIntent(final int position) {
        if (this.shareEnabled) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            final String photoAssetPath = this.getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // The extension is everything from the last dot, for example ".jpg" for
                // ".../beach.jpg".
                final String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                final String fileName = System.currentTimeMillis() + extension;
                final File file = new File(this.getFilesDir(), fileName);
                // try-with-resources closes both streams even if the copy throws. Any exception in
                // this block, including one from getUriForFile, makes the method return null.
                try (final InputStream inputStream = this.getAssets().open(photoAssetPath);
                     final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    final byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer, 0, 1024)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    inputStream.close();
                    // The authority is the package name plus ".provider", and it has to match a
                    // FileProvider configured to serve files from getFilesDir.
                    final Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. It returns null when sharing is
     * off or createShareIntent returned null.
     */
    private Intent createShareChooser(final int position) {
        if (this.shareEnabled) {
            final Intent shareIntent = this.createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoAssetPath(final int position) {
        final String[] fileNames = this.getResources().getStringArray(R.array.Gallery79097_photo_files);
        if (position >= 0 && position < fileNames.length && !"".equals(fileNames[position])) {
            return "Gallery79097" + File.separator + "gallery_560967_518100_79097" + File.separator + fileNames[position];
        }
        return "";
    }

    /**
     * Below Gingerbread, unless DeviceHelper prefers the chooser, the asset is streamed straight
     * into WallpaperManager and wallpaperPending is set so the receiver shows the success toast.
     * Every other case goes through setAsWallpaper and its "set as" chooser.
     */
    private void setWallpaper(final int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceHelper.prefersSetAsChooser()) {
                final String photoAssetPath = this.getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        final InputStream asset = this.getResources().getAssets().open(photoAssetPath);
                        // The asset stream is closed in finally whether or not setStream succeeds.
                        try { WallpaperManager.getInstance(this).setStream(asset); } finally { asset.close(); }
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {
                        // Clearing the flag on failure stops a later, unrelated wallpaper change
                        // from showing the success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                this.setAsWallpaper(position);
            }
        }
    }

    /**
     * Copies the photo to public Pictures, finds or creates its MediaStore row and offers it
     * through an ACTION_ATTACH_DATA chooser so the user can pick an app to set it. If no activity
     * can handle the chooser, DeviceHelper's fallback opens when one exists; otherwise the asset
     * is written directly the same way setWallpaper does it.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            final String photoAssetPath = this.getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // wallpaperEnabled is true at this point, so the copy takes the "wallpaper" base
                // name and keeps the asset's extension.
                final Uri fileUri = this.copyToPictures(position, this.wallpaperEnabled);
                final Uri mediaUri = findOrInsertMediaUri(this, new File(fileUri.getPath()));
                if (mediaUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write grants let the chosen app open the MediaStore URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in a task of its own.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex3) {
                        if (DeviceHelper.hasWallpaperFallback()) {
                            DeviceHelper.openWallpaperFallback(this);
                        }
                        else {
                            // No app handles the "set as" chooser, so set the wallpaper directly.
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        final InputStream asset = this.getResources().getAssets().open(photoAssetPath);
                                        try { WallpaperManager.getInstance(this).setStream(asset); } finally { asset.close(); }
                                        this.getActivityTitleForAnalytics();
                                    }
                                    catch (IOException ex2) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ex4) {}
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Re-applies the current caption state to the page at position and the page after it. A
        // position + 1 past the last page is skipped.
        this.refreshPhotoFragment(position, this.captionsShown, false);
        this.refreshPhotoFragment(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        this.pager.currentPhotoView = null;
        this.refreshPhotoFragment(position, this.captionsShown, false);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context items are told apart by the group id set in onCreateContextMenu: 1 for wallpaper and
     * 3 for share.
     */
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        // Returning -1 means no current page, so the item is passed to the superclass.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            // Case 1 has no return and runs into case 2, so it also returns true after starting
            // the permission check.
            case 1: {
                if (this.wallpaperEnabled) {
                    this.checkStoragePermissionAndSetWallpaper();
                }
            }
            case 2: {
                return true;
            }
            case 3: {
                if (this.shareEnabled) {
                    final Intent shareChooser = this.createShareChooser(currentItem);
                    if (shareChooser != null) {
                        this.startActivity(shareChooser);
                    }
                }
                return true;
            }
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Share is added in code rather than inflated, and always shows on the toolbar.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The caption state must be settled and captionHelper assigned before the adapter is attached,
     * because getItem reads both when it creates pages.
     */
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery79097_activity_title);
        // A saved bundle restores the caption toggle and defaults to shown. A fresh start takes
        // captionsAvailable.
        if (bundle != null) {
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        else {
            this.captionsShown = this.captionsAvailable;
        }
        this.captionHelper = CaptionHelper.getInstance(this);
        // Listens for system wallpaper changes so the receiver can confirm a pending direct write.
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The 16dp page gap is, for example, 32px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The activity itself receives the scroll and selection callbacks, which keep captions in
        // sync across pages.
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                // A missing extra gives -1, which leaves the pager on its first page.
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * Group ids 1 and 3 identify wallpaper and share in onContextItemSelected; every item id is 0.
     */
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content banner again after the superclass has handled the delayed load.
        AdLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Without it the destroyed activity
        // would stay registered.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            // This path does not check wallpaperEnabled itself, but onCreateOptionsMenu removes
            // the item when wallpaper is disabled.
            case R.id.set_as_wallpaper: {
                this.checkStoragePermissionAndSetWallpaper();
                return true;
            }
            case R.id.share: {
                final Intent shareChooser = this.createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    this.startActivity(shareChooser);
                }
                return true;
            }
            // Toggles captions and animates only the current page. Every other live fragment held
            // in fragmentRefs is updated without animation so it is already right when swiped in.
            case R.id.captions: {
                this.captionsShown = !this.captionsShown;
                final int currentItem = this.pager.getCurrentItem();
                this.refreshPhotoFragment(currentItem, this.captionsShown, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // A reference may have been cleared by destroyItem or by garbage collection,
                    // and the null fragment it yields is skipped.
                    final WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    final PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if (i != currentItem && photoFragment != null) {
                        photoFragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                return true;
            }
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            case 2: {
                // Only a granted first result resumes the wallpaper; a denial or an empty result
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setWallpaper(this.pager.getCurrentItem());
                }
            }
        }
    }

    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            // Reads the same key that onSaveInstanceState writes, and defaults to shown when the
            // key is absent.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // The toggle is read back in onCreate and onRestoreInstanceState.
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The photo_main layout must contain R.id.pager and R.id.contentAdLayout, which onCreate
        // and onDelayedAdLoad look up.
        this.setContentView(R.layout.photo_main);
    }

    // Shows a confirmation once a wallpaper requested by this activity has been applied.
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        public final void onReceive(final Context context, final Intent intent) {
            // A wallpaper change made elsewhere while no write is pending shows nothing, and the
            // flag is cleared after one toast.
            if (Gallery79097_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery79097_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Creates one PhotoViewerFragment per photo file and keeps the live fragment for each position
     * in fragmentRefs, so the activity can update captions on pages other than the current one.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by position. The values are weak references so the map never keeps a removed
         * fragment alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;
        
        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }
        
        /**
         * Clears the reference but keeps the key, so a later lookup for this position gets a
         * holder whose get() returns null.
         */
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
        
        public final int getCount() {
            // The title and caption arrays are indexed with the same position in getItem, so they
            // must be at least this long.
            return Gallery79097_Content.this.getResources().getStringArray(R.array.Gallery79097_photo_files).length;
        }
        
        /**
         * Reads the three parallel arrays at the same position and passes the current caption
         * state, so a new page starts out matching the toggle.
         */
        public final Fragment getItem(final int position) {
            final Resources resources = Gallery79097_Content.this.getResources();
            if (resources != null) {
                final String[] files = resources.getStringArray(R.array.Gallery79097_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery79097_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery79097_photo_captions);
                if (files != null && titles != null && captions != null) {
                    final String assetPath = "Gallery79097" + File.separator + "gallery_560967_518100_79097" + File.separator + files[position];
                    return PhotoViewerFragment.newInstance(assetPath, titles[position], captions[position], Gallery79097_Content.this.captionsShown, Gallery79097_Content.this.captionHelper);
                }
            }
            return null;
        }
        
        /**
         * The superclass returns either the fragment it already holds or a new one from getItem.
         * The old reference for this position is cleared and replaced with one to the returned
         * fragment.
         */
        public final Object instantiateItem(final ViewGroup container, final int position) {
            final Object item = super.instantiateItem(container, position);
            if (item != null) {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)item;
                final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }
}
