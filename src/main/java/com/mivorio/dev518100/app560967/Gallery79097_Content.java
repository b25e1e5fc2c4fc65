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
 * Full-screen pager over this gallery's bundled photos, with set-as-wallpaper, share and caption
 * toggling from both the options menu and a context menu.
 */
public class Gallery79097_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int currentPage;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int permissionRequestCode;
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    private boolean useIntentIndex;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsAvailable;
    private final BroadcastReceiver wallpaperReceiver;
    private boolean wallpaperPending;
    private boolean captionsShown;
    private CaptionHelper captionHelper;

    public Gallery79097_Content() {
        super();
        this.currentPage = -1;
        this.useIntentIndex = true;
        // Wallpaper entries are left out of both menus when WallpaperSupport reports no support,
        // and setWallpaper does nothing in that case.
        this.wallpaperEnabled = !WallpaperSupport.isDisabled();
        this.shareEnabled = true;
        this.captionsAvailable = true;
        // This same instance is registered in onCreate and unregistered in onDestroy, so it must
        // not be replaced in between.
        this.wallpaperReceiver = new WallpaperSetReceiver();
        this.wallpaperPending = false;
        // onCreate overwrites this from saved state, defaulting to true when the key is missing.
        this.captionsShown = this.captionsAvailable;
        this.captionHelper = null;
    }

    // Appends a counter to the name until no file of that name exists in the directory.
    private static String uniqueFilePath(final String s, final String s2, final String s3) {
        // With name "photo" and suffix ".jpg" this tries photo.jpg, then photo1.jpg, photo2.jpg
        // and so on, stopping at the first free name.
        int n = 0;
        String string = String.valueOf(s2) + s3;
        File file = new File(s, string);
        while (file.exists()) {
            n++;
            string = String.valueOf(s2) + String.valueOf(n) + s3;
            file = new File(s, string);
        }
        return "file://" + s + File.separator + string;
    }

    /**
     * Returns a MediaStore content URI for the file. An existing row is matched on its _data path;
     * otherwise a row is inserted if the file exists. Returns null if there is no row and no file.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File file) {
        final String absolutePath = file.getAbsolutePath();
        final Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{absolutePath}, null);
        if (query != null && query.moveToFirst()) {
            final int id = query.getInt(query.getColumnIndex(MediaStore.Images.Media._ID));
            query.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (query != null) {
            query.close();
        }
        if (file.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Copies photo n from assets into the public Pictures/La Coiffures folder under a free name
     * and asks the media scanner to index it. With b set, the base name is "wallpaper" and the
     * asset's extension is kept. A copy error removes the partial file and shows the failure
     * toast; the target URI is returned either way.
     */
    private Uri copyToPictures(int n, final boolean b) {
        final String photoAssetPath = this.getPhotoAssetPath(n);
        if (photoAssetPath != "") {
            final Uri parse = Uri.parse(photoAssetPath);
            if (parse != null) {
                final String lastPathSegment = parse.getLastPathSegment();
                String substring = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String s;
                if (b) {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        s = "wallpaper";
                        substring = ".jpg";
                    }
                    else {
                        substring = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        s = "wallpaper";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    s = "image";
                    substring = ".jpg";
                }
                else {
                    s = lastPathSegment;
                }
                File file;
                // getExternalStoragePublicDirectory exists only from API 8, so older builds spell
                // out the same path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.valueOf(File.separator) + "La Coiffures");
                }
                else {
                    file = new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Pictures" + File.separator + "La Coiffures");
                }
                // Creates the folder on first use.
                if (!file.exists()) {
                    file.mkdirs();
                }
                String uniqueFilePath = file.getAbsolutePath();
                if (uniqueFilePath != null) {
                    uniqueFilePath = uniqueFilePath(uniqueFilePath, s, substring);
                }
                Uri parse2 = null;
                File file2 = null;
                if (uniqueFilePath != null) {
                    parse2 = Uri.parse(uniqueFilePath);
                    if (parse2 != null) {
                        file2 = new File(parse2.getPath());
                    }
                }
                if (file2 != null) {
                    try {
                        final AssetFileDescriptor openFd = this.getResources().getAssets().openFd(photoAssetPath);
                        try {
                            copyAssetToFile(openFd, file2);
                            // Scanning makes the copy show up in galleries and gives it the
                            // MediaStore row that findOrInsertMediaUri looks up.
                            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, parse2));
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            file2.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return parse2;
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
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                        // Only the positive button leads to the permission request; any other button
                        // leaves the wallpaper unset.
                        if (n == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery79097_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery79097_Content.this.permissionRequestCode);
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            this.setWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Applies caption visibility to page n's fragment. Indices outside 0..count-1, such as n+1
     * past the last page, are ignored. instantiateItem reuses the fragment already held for that
     * position, or creates one.
     */
    private void refreshPhotoFragment(final int n, final boolean b, final boolean b2) {
        if (n >= 0 && n < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, n);
            if (fragment != null) {
                fragment.setCaptionVisible(b, b2);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Errors are logged and rethrown, and both
     * streams are closed in finally.
     */
    private static void copyAssetToFile(final AssetFileDescriptor descriptor, final File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] array = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = in.read(array)) != -1) {
                out.write(array, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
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

    private void showPermissionRationale(final String s, final DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery79097_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Detail screens swap an unpinned style for its pinned counterpart. Any other style the
        // base class picks passes through unchanged.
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
    private Intent createShareIntent(final int n) {
        if (this.shareEnabled) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            final String photoAssetPath = this.getPhotoAssetPath(n);
            if (photoAssetPath != "") {
                final String substring = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                // The timestamp name gives each share a new file rather than rewriting one another
                // app may still be reading.
                final String string = String.valueOf(System.currentTimeMillis()) + substring;
                final File file = new File(this.getFilesDir(), string);
                try (final InputStream open = this.getAssets().open(photoAssetPath);
                     final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    final byte[] array = new byte[1024];
                    int read;
                    while ((read = open.read(array, 0, 1024)) > 0) {
                        fileOutputStream.write(array, 0, read);
                    }
                    fileOutputStream.close();
                    open.close();
                    // The authority is always the package name plus ".provider".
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

    private Intent createShareChooser(final int n) {
        if (this.shareEnabled) {
            final Intent shareIntent = this.createShareIntent(n);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoAssetPath(final int n) {
        final String[] stringArray = this.getResources().getStringArray(R.array.Gallery79097_photo_files);
        if (n >= 0 && n < stringArray.length && !"".equals(stringArray[n])) {
            final StringBuilder sb = new StringBuilder("Gallery79097");
            sb.append(File.separator);
            sb.append("gallery_560967_518100_79097");
            sb.append(File.separator);
            sb.append(stringArray[n]);
            return sb.toString();
        }
        return "";
    }

    private void setWallpaper(final int n) {
        if (this.wallpaperEnabled) {
            // Below API 9, unless DeviceHelper prefers the chooser, the asset is streamed straight
            // into WallpaperManager. Every other case goes through the "set as" chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceHelper.prefersSetAsChooser()) {
                final String photoAssetPath = this.getPhotoAssetPath(n);
                if (photoAssetPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast can show the
                        // success toast. It is cleared again if opening the asset fails.
                        this.wallpaperPending = true;
                        final InputStream asset = this.getResources().getAssets().open(photoAssetPath);
                        try { WallpaperManager.getInstance(this).setStream(asset); } finally { asset.close(); }
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                this.setAsWallpaper(n);
            }
        }
    }

    /**
     * Copies the photo to Pictures, looks up its MediaStore URI and offers it through an
     * ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int n) {
        if (this.wallpaperEnabled) {
            final String photoAssetPath = this.getPhotoAssetPath(n);
            if (photoAssetPath != "") {
                // wallpaperEnabled is always true here, so copies are named wallpaper.jpg,
                // wallpaper1.jpg and so on.
                final Uri copyToPictures = this.copyToPictures(n, this.wallpaperEnabled);
                final Uri mediaUri = findOrInsertMediaUri(this, new File(copyToPictures.getPath()));
                if (mediaUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex3) {
                        // When no app can take the chooser, DeviceHelper may show its own
                        // fallback. Otherwise the wallpaper is set directly as below.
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
    public final void onPageScrollStateChanged(final int n) {
    }

    @Override
    public final void onPageScrolled(final int n, final float n2, final int positionOffsetPixels) {
        // Re-applies the current caption state to page n and the page after it. An n+1 past the
        // last page is skipped.
        this.refreshPhotoFragment(n, this.captionsShown, false);
        this.refreshPhotoFragment(n + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(final int n) {
        this.pager.currentPhotoView = null;
        this.refreshPhotoFragment(n, this.captionsShown, false);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        // -1 means the pager has no current item, so the base class handles the menu item.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 1 falls
        // through into case 2 and returns true.
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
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
            final MenuItem add = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (add != null) {
                add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (add != null) {
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    add.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery79097_activity_title);
        if (bundle != null) {
            // Must be set before the adapter is attached, because getItem hands captionsShown to
            // every newly built fragment.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        else {
            this.captionsShown = this.captionsAvailable;
        }
        this.captionHelper = CaptionHelper.getInstance(this);
        // Paired with unregisterReceiver in onDestroy; the two calls must stay balanced.
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The 16dp page gap is, for example, 32px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // The "index_position" extra picks the starting page without animation. When it is missing
        // or -1 the pager stays on page 0.
        if (this.useIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int n;
            if (extras != null) {
                n = extras.getInt("index_position", -1);
            }
            else {
                n = -1;
            }
            if (n != -1) {
                this.pager.setCurrentItem(n, false);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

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
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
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
            case R.id.captions: {
                // Toggles the flag, then refreshes the current page with the second flag true and
                // other live pages with false. Pages no longer held in fragmentRefs take the new
                // state when getItem rebuilds them.
                this.captionsShown ^= true;
                final int currentItem = this.pager.getCurrentItem();
                this.refreshPhotoFragment(currentItem, this.captionsShown, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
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

    public void onRequestPermissionsResult(final int n, final String[] array, final int[] array2) {
        switch (n) {
            default: {
                super.onRequestPermissionsResult(n, array, array2);
                return;
            }
            // Code 2 matches checkStoragePermissionAndSetWallpaper. Only the first result is
            // checked, and a denial does nothing.
            case 2: {
                if (array2.length > 0 && array2[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setWallpaper(this.pager.getCurrentItem());
                }
            }
        }
    }

    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            // Uses the same key and default as onCreate.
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
            // "CaptionState" is read back in onCreate and onRestoreInstanceState.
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
        this.setContentView(R.layout.photo_main);
    }

    // Shows a confirmation once a wallpaper requested by this activity has been applied.
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        public final void onReceive(final Context context, final Intent intent) {
            // Any wallpaper change fires this broadcast, but the toast shows only while a request
            // from this screen is pending. Clearing the flag limits it to one toast per request.
            if (Gallery79097_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery79097_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * fragmentRefs holds weak references per position, so caption toggling can reach live pages
     * without keeping them from being freed.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;
        
        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }
        
        public final void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
            super.destroyItem(viewGroup, n, o);
            final WeakReference<Fragment> weakReference = this.fragmentRefs.get(n);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
        
        public final int getCount() {
            // The title and caption arrays are indexed with the same n in getItem, so they must be
            // at least this long.
            return Gallery79097_Content.this.getResources().getStringArray(R.array.Gallery79097_photo_files).length;
        }
        
        public final Fragment getItem(final int n) {
            final Resources resources = Gallery79097_Content.this.getResources();
            if (resources != null) {
                final String[] stringArray = resources.getStringArray(R.array.Gallery79097_photo_files);
                final String[] stringArray2 = resources.getStringArray(R.array.Gallery79097_photo_titles);
                final String[] stringArray3 = resources.getStringArray(R.array.Gallery79097_photo_captions);
                if (stringArray != null && stringArray2 != null && stringArray3 != null) {
                    final StringBuilder sb = new StringBuilder("Gallery79097");
                    sb.append(File.separator);
                    sb.append("gallery_560967_518100_79097");
                    sb.append(File.separator);
                    sb.append(stringArray[n]);
                    return PhotoViewerFragment.newInstance(sb.toString(), stringArray2[n], stringArray3[n], Gallery79097_Content.this.captionsShown, Gallery79097_Content.this.captionHelper);
                }
            }
            return null;
        }
        
        public final Object instantiateItem(final ViewGroup viewGroup, final int n) {
            final Object instantiateItem = super.instantiateItem(viewGroup, n);
            if (instantiateItem != null) {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)instantiateItem;
                // Drops any earlier reference for this position before storing the current
                // fragment.
                final WeakReference<Fragment> weakReference = this.fragmentRefs.get(n);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(n, new WeakReference<Fragment>(photoViewerFragment));
            }
            return instantiateItem;
        }
    }
}
