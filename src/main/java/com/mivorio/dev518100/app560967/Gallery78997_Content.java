/*
 * Shows the bundled gallery photos as swipeable full-screen pages, and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. The adapter builds each page from
 * three parallel string-array resources indexed by pager position. It keeps weak references to
 * live pages so a caption toggle can reach pages that already exist. Wallpaper requests pass a
 * storage-permission check and then either copy the asset to public Pictures for an "attach data"
 * chooser or stream it straight to WallpaperManager. The captionsShown flag is shared by menu,
 * adapter and scroll callbacks, and is saved under "CaptionState".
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

public class Gallery78997_Content
    extends MivorioActivity
    implements ViewPager.OnPageChangeListener {
    
    int currentPosition = -1;
    /**
     * When true, onCreate reads the "index_position" extra to choose the first page shown.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu items, the context-menu
     * entry and both wallpaper paths.
     */
    private boolean wallpaperAllowed = !WallpaperSupport.isDisabled();
    private boolean shareAllowed = true;
    private boolean captionsDefault = true;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true only just before a direct WallpaperManager.setStream call, and cleared on failure
     * or after the receiver reacts, so the success toast follows only a wallpaper change started
     * here.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 by checkWallpaperPermission; onRequestPermissionsResult matches the literal 2, so
     * both must stay equal.
     */
    private int permissionRequestCode;
    /**
     * Read by the adapter when it builds a page and by every caption update, so new and existing
     * pages agree.
     */
    private boolean captionsShown = captionsDefault;
    private CaptionHelper captionHelper = null;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    
    /**
     * Listens for ACTION_WALLPAPER_CHANGED while the activity exists and turns a pending direct
     * wallpaper set into a one-time success toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending){
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery78997_activity_title);
        // A recreated activity keeps the user's caption choice; a fresh launch starts from
        // captionsDefault.
        if(savedInstanceState != null)
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsShown = captionsDefault;

        captionHelper = CaptionHelper.getInstance(this);
        
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts a 16dp gap between pages to pixels for this screen; at density 2.0 the margin
        // is 32 pixels.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        if (useIntentIndex) {

            Bundle data = getIntent().getExtras();
            // -1 means "no index given", whether the extras are missing or lack the key, and
            // leaves the pager on its first page.
            int index = -1;
            if(data != null)
                index = data.getInt("index_position", -1);
            
            if(index != -1)
                pager.setCurrentItem(index, false);
        }
        // The content banner is requested here and again in onDelayedAdLoad.
        LinearLayout ad_layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, ad_layout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
    
    @Override
    public void onDelayedAdLoad(){
        super.onDelayedAdLoad();
        LinearLayout ad_layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, ad_layout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Caption state is restored before super, so fragments restored by super can be updated
        // with the saved value.
        if(savedInstanceState != null)
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The key must match the one read in onCreate and onRestoreInstanceState.
        if(savedInstanceState != null)
            savedInstanceState.putBoolean("CaptionState", captionsShown);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause(); // follow Activity life cycle
    }

    @Override
    public void onResume() {
        super.onResume(); // follow Activity life cycle
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Toggles captions everywhere: the current page is updated with animation, every other
        // live page without it.
        if(itemId == R.id.captions){
            captionsShown = !captionsShown;

            int currentItem = pager.getCurrentItem();
            updateFragment(currentItem, this.captionsShown, true);
            // Only positions whose cached weak reference still holds a fragment are touched; pages
            // built later read captionsShown in getItem.
            for(int i = 0; i < pagerAdapter.getCount(); i++){
                Fragment cached = null;
                WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                if(reference != null){
                    cached = reference.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                if(i != currentItem && fragment != null){
                    fragment.setCaptionVisible(captionsShown, false);
                }
            }
            return true;
        }else if(itemId == R.id.share){
            // createShareChooser returns null when sharing is off or the copy fails, and then
            // nothing is started.
            Intent shareIntent = createShareChooser(pager.getCurrentItem());
            if(shareIntent != null){
                startActivity(shareIntent);
            }
            return true;
        }else if (itemId == R.id.set_as_wallpaper) {
            checkWallpaperPermission();
            return true;
        }else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        if(menu != null){
            // The captions item is removed when captions are off by default, and the wallpaper
            // item when wallpaper is not allowed.
            if(!captionsDefault){
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperAllowed){
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if(shareAllowed){
            // Share is added in code rather than from the menu resource, and shown always as a
            // toolbar action with its icon.
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(share != null){
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if(wallpaperAllowed){
            // Group IDs identify the entries: onContextItemSelected dispatches on group 1 for
            // wallpaper and 3 for share, so these numbers must match it.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        
        if(shareAllowed){
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = pager.getCurrentItem();
        // With no current page, the selection is left to the superclass.
        if(currentItem == -1){
            return super.onContextItemSelected(menuItem);
        }
        Intent shareIntent = null;
        switch (menuItem.getGroupId()){
        case 1:
            // Wallpaper
            if(wallpaperAllowed){
                checkWallpaperPermission();
                }
            break;
        // Group 2 is never added to the menu, so it only consumes the selection.
        case 2:
            break;
        case 3:
            if(shareAllowed){
             shareIntent = createShareChooser(currentItem);
            if(shareIntent != null){
                startActivity(shareIntent);
            }
            }
            break;
        default:
            return super.onContextItemSelected(menuItem);
        }
        return true;
    }
    
    /**
     * Applies the wallpaper at once when storage write permission is held; otherwise it requests
     * it, first showing a rationale dialog when Android says one is due. The grant arrives in
     * onRequestPermissionsResult, which then applies the wallpaper for the page current at that
     * moment.
     */
    private void checkWallpaperPermission(){
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the OK button requests the permission; Cancel closes the dialog and
                        // nothing happens.
                        if(i == DialogInterface.BUTTON_POSITIVE){
                            ActivityCompat.requestPermissions(Gallery78997_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            int currentItem = pager.getCurrentItem();
            applyWallpaper(currentItem);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array, as Android delivers when the request is interrupted,
                // counts as a denial, and then nothing is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int currentItem = pager.getCurrentItem();
                    applyWallpaper(currentItem);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, so onPageScrolled can pass position + 1 on the
     * last page. instantiateItem returns the page the adapter already holds for that position or
     * creates it; this class's override records it in the cache.
     */
    private void updateFragment(int position, boolean captionsVisible, boolean animate) {
        if(position < 0 || position >= pagerAdapter.getCount())
            return;
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
        if(fragment != null){
            fragment.setCaptionVisible(captionsVisible, animate);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics(){
        return getString(R.string.Gallery78997_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics(){
        return "Photo";
    }
    
    /**
     * FragmentStatePagerAdapter that builds a viewer fragment per photo and tracks the live ones
     * by position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references let the caption loop reach live pages without keeping destroyed ones in
         * memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            if(resources == null)
                return null;
            // The three arrays are parallel: index i of files, titles and captions describes the
            // same photo, and getCount uses only the files array, so the others must be at least
            // as long.
            String[] files = resources.getStringArray(R.array.Gallery78997_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery78997_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery78997_photo_captions);
            if(files == null || titles == null || captions == null){
                return null;
            }
            // The asset path prefix is the same one getPhotoPath builds, so viewing, sharing and
            // wallpaper read the same file.
            return PhotoViewerFragment.newInstance("Gallery78997/gallery_560967_518100_78997/" + files[position], titles[position], captions[position], captionsShown, captionHelper);
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery78997_photo_files).length;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop skip a page that the pager has
            // destroyed.
            WeakReference<Fragment> fragment = fragmentCache.get(position);
            if(fragment != null)
                fragment.clear();
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object returnedObject = super.instantiateItem(container, position);
            if(returnedObject != null){ 
                PhotoViewerFragment fragment = (PhotoViewerFragment)returnedObject;
                // Any older reference for the position is cleared before being replaced, so each
                // position maps to the latest fragment.
                WeakReference<Fragment> previous = fragmentCache.get(position);
                if(previous != null)
                    previous.clear();
                
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            
            return returnedObject;
        }
        
    }

    private Uri saveImage(int currentItem, boolean rename) {
        String filename = getPhotoPath(currentItem);
        File f = null;
        Uri uri = null;
        String shortFileName = null;
        
        if (filename == "") {
            return uri;
        }else{
            uri = Uri.parse(filename);
            if(uri == null){
                return uri;
            }else{
                shortFileName = uri.getLastPathSegment();
            }
        }
        
        // The extension runs from the last dot, so "rose.png" gives ".png".
        String extension = shortFileName.substring(shortFileName.lastIndexOf("."));
        // Example: asset "rose.png" with rename becomes "wallpaper" + ".png", which uniqueFileUri
        // may turn into "wallpaper1.png".
        if(rename){
            if(shortFileName == null || "".equals(shortFileName)){
                shortFileName = "wallpaper";
                extension = ".jpg";
            }else{
                extension = shortFileName.substring(shortFileName.lastIndexOf("."));
                shortFileName = "wallpaper";
            }
        }else{
            if(shortFileName == null || "".equals(shortFileName)){
                shortFileName = "image";
                extension = ".jpg";
            }
        }
        
        //save to external here
        File targetDirectory;
        // From Froyo on, the public Pictures directory comes from the platform API; older versions
        // build the same path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "La Coiffures");
        } else {
            targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "La Coiffures");
        }
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        
        String targetDirectoryName = targetDirectory.getAbsolutePath();
        filename = null;
        if(targetDirectoryName != null){
            filename = uniqueFileUri(targetDirectoryName, shortFileName, extension);
        }
        
        File targetFile = null;
        uri = null;
        if(filename != null){
            uri = Uri.parse(filename);
            if(uri != null){
                targetFile = new File(uri.getPath());
            }
        }
        
            if (targetFile != null) {
                try {
                    // openFd needs the asset stored uncompressed in the APK; otherwise it throws,
                    // and the catch below removes any partial file and shows the failure toast.
                    copyStream(getResources().getAssets().openFd(getPhotoPath(currentItem)), targetFile);
                    // The scan request lets MediaStore learn about the new file, which
                    // findMediaStoreUri later looks up.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    targetFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        
            return uri;
    }

    /**
     * Copies the asset to the file through buffered streams in 8192-byte chunks. Any IOException
     * is logged and rethrown so saveImage can delete the partial file. Both streams are closed in
     * finally, input first.
     */
    private static void copyStream(AssetFileDescriptor afd, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            byte[] buffer = new byte[8192];
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Returns a MediaStore content URI for the file, used as the data of the "attach data" intent.
     * It first looks up the row whose DATA column equals the absolute path: ID 42 gives
     * EXTERNAL_CONTENT_URI/42. When no row exists yet, as can happen before the scan has run, it
     * inserts one for an existing file; otherwise it returns null.
     */
    private static Uri findMediaStoreUri(Context context, File originalfile) {
        // Set up the projection (we only need the ID)
        String[] projection = {
                MediaStore.Images.Media._ID
        };

        // Set up the selection criteria
        String selectionClause = MediaStore.Images.Media.DATA + "=? ";

        // Request the media store entry for the image
        String [] selectionArgs = { originalfile.getAbsolutePath() };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                null);
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If the FILE exists in Media Store, retrieve the URI.
                int idIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int photoId = cursor.getInt(idIdx);
                cursor.close();
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
            }
            cursor.close();
        }
        
        // Only a file that really exists is registered, so a failed copy yields no MediaStore row.
        if (originalfile.exists()) {
            // Register the existing file with the media store
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, originalfile.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }
    
    private static String uniqueFileUri(String directory, String filename, String extension) {
        int uniqueInt = 1;
        String uniqueFilename = filename + extension;
        File targetFile = new File(directory, uniqueFilename);
        while(targetFile.exists()){
            uniqueFilename = filename + uniqueInt + extension;
            ++uniqueInt;
            targetFile = new File(directory, uniqueFilename);
        }
        return "file://" + directory + File.separator + uniqueFilename;
    }
    
    /**
     * One listener serves both buttons; it receives the button constant and tells them apart.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }
    
    /**
     * Wraps the send intent in a system chooser titled with share_using, or returns null when
     * sharing is off or the intent could not be built.
     */
    private Intent createShareChooser(int position){
        if(shareAllowed){
            Intent shareIntent = createShareIntent(position);
            if(shareIntent != null){
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }
    
    /**
     * Copies the asset into the app's private files directory under the current millisecond count
     * plus the asset's extension, e.g. "<millis>.jpg", then exposes it as a FileProviderWrapper
     * URI. Read permission is granted to the receiving app. Any exception during the copy or URI
     * creation returns null.
     */
    private Intent createShareIntent(int position){
        if(shareAllowed){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        
        String imageFile = getPhotoPath(position);
        if(imageFile == ""){
            return null;
        }
        
        String extension = imageFile.substring(imageFile.lastIndexOf("."));

        String shareFilename = System.currentTimeMillis() + extension;
        
        File shareFile = new File(getFilesDir(), shareFilename);
        try (InputStream in = getAssets().open(imageFile);
             FileOutputStream out = new FileOutputStream(shareFile)) {
            byte[] buffer = new byte[1024];

            while (true) { 
                int count = in.read(buffer, 0, buffer.length);

                // read returns -1 at the end of the asset, so any count of zero or less ends the
                // copy.
                if (count <= 0) { 
                    break; 
                }

                out.write(buffer, 0, count);
            }

            // The streams are closed before the URI is built so all bytes are flushed;
            // try-with-resources closes them again harmlessly.
            out.close();
            in.close();
            
            Uri uriToImage = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage );
        } catch (Exception e) {
            return null;
        }
        
        if (shareIntent != null) {
            return shareIntent;
        }
        }
        return null;
    }
    
    /**
     * Chooses the wallpaper route. On Gingerbread and later, or when DeviceHelper prefers a
     * chooser, the photo goes through setAsWallpaper and an "attach data" chooser. Otherwise the
     * asset is streamed straight to WallpaperManager, and the change broadcast triggers the
     * success toast.
     */
    private void applyWallpaper(int currentItem) {
        if(wallpaperAllowed){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceHelper.prefersSetAsChooser()) {
                setAsWallpaper(currentItem);
            } else {
                String filename = getPhotoPath(currentItem);
                if (filename != "") {
                    try {
                        // The flag is raised before setStream so the broadcast it causes finds it
                        // set.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(filename);
                        try { WallpaperManager.getInstance(Gallery78997_Content.this).setStream(inputStream); } finally { inputStream.close(); }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a renamed copy of the page's asset to public storage and resolves it to a MediaStore
     * URI. It then offers it to apps that accept ACTION_ATTACH_DATA for images, which includes the
     * system "set as" wallpaper handlers. When no app answers, it uses DeviceHelper's fallback if
     * there is one, else sets the wallpaper directly.
     */
    private void setAsWallpaper(int currentItem){
        if(wallpaperAllowed){
            String filename = getPhotoPath(currentItem);
            if (filename == "") {
                return;
            }
            
            // wallpaperAllowed is true here because of the enclosing check, so the copy is always
            // renamed to "wallpaper".
            Uri uri = saveImage(currentItem, wallpaperAllowed);
    
            Intent intent = null;
            Uri contentUri = findMediaStoreUri(Gallery78997_Content.this, new File(uri.getPath()));
            if (contentUri != null) {
                intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Receivers get read and write access to the content URI through these grant
                // flags.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                getActivityTitleForAnalytics();
                
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // Reached only when no activity can handle the chooser intent.
                    if (DeviceHelper.hasWallpaperFallback()) {
                        DeviceHelper.openWallpaperFallback(this);
                    } else {
                        // No chooser available: set the wallpaper directly
                        try {
                            if (filename != "") {
                                try {
                                    // Same direct path as applyWallpaper: the pending flag is set
                                    // first and cleared if opening or streaming the asset fails.
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(filename);
                                    try { WallpaperManager.getInstance(Gallery78997_Content.this).setStream(inputStream); } finally { inputStream.close(); }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            // ignored
                        }
                    }
                }
    
            }
        }
    }
    
    /**
     * Maps a pager position to its asset path under the gallery folder. It returns an empty string
     * for a position outside the files array or for a blank entry, and callers treat that as "no
     * photo".
     */
    private String getPhotoPath(int currentItem){
        String path = "";
        String[] items = getResources().getStringArray(R.array.Gallery78997_photo_files);
        if(currentItem >=0 && currentItem < items.length && !"".equals(items[currentItem])){
            path = "Gallery78997/gallery_560967_518100_78997/" + items[currentItem];
        }
        return path;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string-array resource rather than from code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
        
    @Override
    protected boolean isParentReachable(){
        return navigationHelper.isParentReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }
    
    @Override
    protected boolean isDetailActivity(){
        return true;
    }
    
    @Override
    protected int getDetailOverridesResId(){
        // Swaps the two unpinned detail styles for their pinned counterparts and passes any other
        // style through unchanged.
        int themeId = super.getDetailOverridesResId();
        if(themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage){
            themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }else if(themeId == R.style.DetailOverrides_UnpinnedNoImage){
            themeId = R.style.DetailOverrides_PinnedNoImage;
        }
        
        return themeId;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    public final void onPageScrollStateChanged(int state) {
        
    }
    
    /**
     * Updates the page under the finger and the next one without animation, so a page sliding into
     * view already shows the current caption state.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, this.captionsShown, false);
        updateFragment(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's current photo view reference is cleared on every selection, before the newly
        // selected page gets the caption state.
        pager.currentPhotoView = null;
        
        updateFragment(position, this.captionsShown, false);
    }
}
