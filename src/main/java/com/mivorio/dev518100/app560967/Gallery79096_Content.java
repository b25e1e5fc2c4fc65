/*
 * Shows a swipeable gallery of photos bundled as app assets and lets the user toggle captions,
 * share a photo or set it as wallpaper. Three parallel string arrays list the file names, titles
 * and captions. PhotoPagerAdapter builds one PhotoViewerFragment per entry and keeps weak
 * references to live pages, so a caption toggle can reach pages already on screen or cached.
 * Sharing copies the asset into app-private storage and hands out a provider URI. Setting
 * wallpaper first checks storage permission, then exports the asset to public Pictures storage and
 * offers a "set as" chooser, with a direct WallpaperManager write as a fallback.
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

public class Gallery79096_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so it is shared by every instance of this activity; only isParentReachable uses it.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    
	PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;
    /**
     * When true, onCreate opens the page given by the launching intent's "index_position" extra
     * instead of page 0.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once, when the activity object is constructed. It gates the wallpaper menu entries
     * and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
    /**
     * The same receiver instance is registered in onCreate and unregistered in onDestroy, so it
     * must not be replaced.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager write, so that only wallpaper changes
     * started here produce the success toast. It is cleared again on failure, or once the toast is
     * shown.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts at the default but is overwritten in onCreate, from saved state when the activity is
     * recreated. getItem passes it to every new page.
     */
    private boolean captionState = captionsEnabledByDefault;
    /**
     * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
     * it.
     */
    private CaptionHelper captionHelper = null;
    
    /**
     * Reacts to the system wallpaper-changed broadcast. It toasts only while wallpaperPending is
     * set, so changes made by other apps stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Show a toast
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }	
    
	/**
	 * Supplies one PhotoViewerFragment per entry in the photo file array. It also records each
	 * instantiated fragment by position, so the activity can update captions on pages that already
	 * exist.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        
        /**
         * Keyed by page position. The references are weak so that this map never keeps a destroyed
         * fragment alive. Entries are cleared but never removed, so the map holds at most one
         * entry per position ever shown.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
        
		public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

		@Override
		public final int getCount() {
            // Re-read from resources on every call. The titles and captions arrays must be at
            // least this long, because getItem indexes all three arrays with the same position.
            return Gallery79096_Content.this.getResources().getStringArray(R.array.Gallery79096_photo_files).length;
		}

		@Override
		public final Fragment getItem(int i) {
			Fragment fragment = null;
			Resources res = Gallery79096_Content.this.getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery79096_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery79096_photo_titles);				
				String[] photoCaptions = res.getStringArray(R.array.Gallery79096_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Uses the same asset folder prefix as getPhotoAssetPath, so a page and its
					// share or wallpaper actions refer to the same file.
					fragment = PhotoViewerFragment.newInstance("Gallery79096/gallery_560967_518100_79096/" + photoFiles[i], photoTitles[i], photoCaptions[i], 
                                captionState, captionHelper);
				}
			}
			return fragment;
		}
        
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it still holds for this position, or calls
            // getItem to build one. Either way the cache entry below is refreshed.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
                // Clears the previous reference before it is replaced, so a stale fragment for
                // this position can no longer be reached through the map.
                if (fragmentRef != null)
                    fragmentRef.clear();
                // The cast relies on getItem only ever producing PhotoViewerFragment instances.
                fragmentCache.put(position, new WeakReference<Fragment>((PhotoViewerFragment)fragment)); 
            }
            return fragment;

        }  
        
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {            
            super.destroyItem(container, position, object);
            // After destruction the weak reference is cleared, so the caption toggle loop in
            // onOptionsItemSelected skips this position until the page is instantiated again.
            WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
            if (fragmentRef != null)
                fragmentRef.clear();
        }                
	}

    private Uri exportImage(int index, boolean forWallpaper)
    {
        // Exports the image for a given index into a visible location

        String assetUri = getPhotoAssetPath(index);
        if (assetUri != "")
        {
            Uri uri = Uri.parse(assetUri);
            if (uri != null)
            {
                String name = uri.getLastPathSegment();
                // The extension includes the dot and is taken from the last dot, so "a.b.jpg"
                // gives ".jpg".
                String extension = name.substring(name.lastIndexOf("."));
                if (forWallpaper)
                {
                    if (name == null || "".equals(name))
                    {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else
                    {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if (name == null || "".equals(name))
                    {
                        name = "image";
                        extension = ".jpg";
                    }
                }

                File externalDir;
                // Older API levels lack getExternalStoragePublicDirectory, so the Pictures path is
                // built by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "La Coiffures");
                else
                    externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "La Coiffures");

                // Creates the folder on the first export.
                if (!externalDir.exists())
                    externalDir.mkdirs();
                String dir = externalDir.getAbsolutePath();
                String filename = null;

                if (dir != null)
                    filename = uniqueFileName(dir, name, extension);

                Uri fileUri = null;
                File file = null;

                if (filename != null)
                {
                    fileUri = Uri.parse(filename);
                    if (fileUri != null)
                        file = new File(fileUri.getPath());
                }

                if (file != null)
                {
                    try
                    {
                        // openFd only works for assets stored uncompressed in the package.
                        // Otherwise it throws IOException, which lands in the catch below.
                        AssetFileDescriptor asd = getResources().getAssets().openFd(assetUri);
                        copyAssetToFile(asd, file);
                        
                        // The scan broadcast lets MediaStore and gallery apps see the new file.
                        // Scanning happens asynchronously, which is why findOrInsertMediaUri can
                        // insert a row itself.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        // The partial file is removed, but the computed URI is still returned.
                        // findOrInsertMediaUri then finds no file and yields null, so the "set as"
                        // intent is not sent.
                        file.delete();
                        Toast.makeText(Gallery79096_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }


                return fileUri;
            }
        }
        return null;
    }

    /**
     * Streams the asset into the file in 8 KB chunks. The buffered output is only flushed when it
     * is closed in the finally block. Errors from copying or closing are logged and rethrown to
     * the caller, and a close failure replaces any earlier exception.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException
    {

        final int BUFFER_SIZE = 8192;
        InputStream is = null;
        OutputStream os = null;
        try
        {
            is = new BufferedInputStream(assetFileDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destinationFile));
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, length);
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        } finally
        {
            try
            {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path, and builds a
     * content URI from its _ID. For example, an id of 42 gives EXTERNAL_CONTENT_URI + "/42". If
     * there is no row but the file exists, it inserts a row holding only the path and returns the
     * new URI. If the file is missing it returns null. The cursor is closed on both branches.
     */
    private static Uri findOrInsertMediaUri(Context context, File file)
    {
        // Helper to find URI for a media file, handling the case it doesn't exist in the database yet

        String filePath = file.getAbsolutePath();

        // Find the real MediaStore URI of the file (and the "_id" field)
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else
        {
            if (cursor != null)
                cursor.close();
            // If the file now exists but isn't in the MediaStore, then insert it
            if (file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else
            {
                return null;
            }
        }
    }

    private static String uniqueFileName(String dir, String prefix, String extension)
    {
        // Work out a unique name for a file, based on the prefix and ".ext"
        String name = prefix + extension;

        File f = new File(dir, name);
        int counter = 0;
        while (f.exists())
        {
            counter++;
            name = prefix + counter + extension;
            f = new File(dir, name);
        }

        return "file://" + dir + File.separator + name;
    }	
	
    // PERMISSIONS
    private int permissionRequestCode;	
    
    /**
     * Gates wallpaper setting on write-storage permission. When the permission is already granted,
     * it applies the current page at once. Otherwise it requests the permission, after a rationale
     * dialog if the system asks for one. The answer arrives in onRequestPermissionsResult under
     * code 2, and both request paths use that code.
     */
    private void checkStoragePermission()
    {
        permissionRequestCode = 2;

        // Here, thisActivity is the current activity
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // One listener serves both dialog buttons; only OK triggers the request,
                        // and Cancel simply dismisses.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery79096_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else
            {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else
        {
            // We have permission
            applyWallpaper(photoPager.getCurrentItem());
        }
    }


    /**
     * The bounds check drops positions such as -1 or count, which onPageScrolled can pass on the
     * last page. instantiateItem returns the existing fragment for that position, or builds one,
     * so the caption change reaches the live page.
     */
    private void refreshPageFragment(int pageNum, boolean captionState, boolean animate)
    {
        if (pageNum >= 0 && pageNum < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, pageNum);
            if (fragment != null)
                fragment.setCaptionVisible(captionState, animate);

        }
    }    

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery79096_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed type label is reported for every photo page.
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Request code 2 matches checkStoragePermission. That case returns without calling super. An
     * empty result array, meaning the request was cancelled, or a denial does nothing, and the
     * user must trigger wallpaper again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    // Permission was granted
                    applyWallpaper(photoPager.getCurrentItem());

                }
                return;
            }

            default:
                break;
        }

        // other requests...
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }	
    
    /**
     * The same listener is attached to both buttons, so the listener must inspect which button was
     * pressed.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a timestamp name with the
     * original extension, for example 12345.jpg for a time of 12345 ms. It then returns an
     * ACTION_SEND intent carrying a provider URI. It returns null if sharing is off, the index has
     * no asset, or anything in the copy throws.
     */
    private Intent buildShareIntent(int index)
    {
        if (shareEnabled)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Save the image to a file
            String assetUri = getPhotoAssetPath(index);
            if (assetUri != "")
            {
                String extension = assetUri.substring(assetUri.lastIndexOf("."));
                // A timestamp name gives each share its own file rather than overwriting one that
                // a receiving app may still be reading.
                String tempFilePrefix = "" + System.currentTimeMillis();
                String tempFileName = tempFilePrefix + extension;
                File tempFile = new File(getFilesDir(), tempFileName);
                try (InputStream in = getAssets().open(assetUri);
                     FileOutputStream out = new FileOutputStream(tempFile))
                {

                    int read;
                    byte[] buffer = new byte[1024];

                    // The loop copies 1 KB chunks until read reports no more data.
                    while ((read = in.read(buffer, 0, 1024)) > 0)
                    {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();

                    // A content URI is handed out instead of a private file path. The read-grant
                    // flag below lets the receiving app open it.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e)
                {
                    return null;
                }
            } else
                return null;


            return intent;
        } else
            return null;
    }

    /**
     * Wraps the share intent in a system chooser. A null from buildShareIntent propagates, so
     * callers must check before starting it.
     */
    private Intent createShareChooser(int index)
    {
        if (shareEnabled)
        {
            Intent shareIntent = buildShareIntent(index);

            if (shareIntent != null)
            {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns an empty string when the index is out of range or its array entry is empty. Callers
     * treat the empty result as "no photo" and do nothing.
     */
    private String getPhotoAssetPath(int selected_page_num)
	{
		String assetUri = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery79096_photo_files);
        if (selected_page_num >= 0 && selected_page_num < photoFiles.length)
        {
            if (!"".equals(photoFiles[selected_page_num]))
                assetUri = "Gallery79096/gallery_560967_518100_79096/" + photoFiles[selected_page_num];
        }
		return assetUri;
	}

    /**
     * Swaps each unpinned detail style from the superclass for its pinned counterpart. Any other
     * style passes through unchanged, with -1 marking "no replacement".
     */
    @Override
    protected int getDetailOverridesResId()
	{
		int itemOverrides = super.getDetailOverridesResId();
		int supplementaryItemOverrides = -1;
		
		// Select a supplementary style if available, to complement the one supplied by the super
		
		if (itemOverrides == R.style.DetailOverrides_UnpinnedNoImage)
			supplementaryItemOverrides = R.style.DetailOverrides_PinnedNoImage;
		else if (itemOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
			supplementaryItemOverrides = R.style.DetailOverrides_PinnedWithBackgroundImage;			
		
		if (supplementaryItemOverrides != -1)
			itemOverrides = supplementaryItemOverrides;
				
		return itemOverrides;
	}    
    
    @Override
	public void onPageScrollStateChanged(int state) {}	
	
	@Override
	public void onPageSelected(int pageNum)
    {
        // The pager's current photo view is reset on every selection, before the newly selected
        // page is brought in line with captionState without animation.
        photoPager.currentPhotoView = null;
        refreshPageFragment(pageNum, captionState, false);

    }

    @Override
	public void onPageScrolled(int pageNum, float positionOffset, int positionOffsetPixels)
    {
        // During a swipe the pager reports the left page, and pageNum + 1 is the one sliding in.
        // Both are synced so that neither shows stale captions. The bounds check in
        // refreshPageFragment ignores pageNum + 1 on the last page.
        refreshPageFragment(pageNum, captionState, false);
        refreshPageFragment(pageNum + 1, captionState, false);
    }    
    
    /**
     * On Gingerbread and later, or on devices that prefer a chooser, it delegates to
     * setAsWallpaperViaIntent. Otherwise it streams the asset straight into WallpaperManager.
     * wallpaperPending is set before the write, so the change broadcast triggers the success
     * toast.
     */
    private void applyWallpaper(int pageNum)
    {
        if (wallpaperEnabled)
        {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (DeviceHelper.prefersSetAsChooser()))
            {
                setAsWallpaperViaIntent(pageNum);
            } else
            {
                // Set by the code
                String assetUri = getPhotoAssetPath(pageNum);

                if (assetUri != "")
                {
                    try
                    {
                        wallpaperPending = true;

                        InputStream inputStream = getResources().getAssets().open(assetUri);
                        try { WallpaperManager.getInstance(this).setStream(inputStream); } finally { inputStream.close(); }
                        getActivityTitleForAnalytics();

                    } catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(Gallery79096_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo to public storage and resolves its MediaStore content URI. It then offers
     * an ACTION_ATTACH_DATA chooser with read and write grants. If no app can handle it, it falls
     * back to the device's wallpaper screen or a direct WallpaperManager write. forWallpaper is
     * passed as wallpaperEnabled, which the guard makes true, so the export is named "wallpaper…".
     */
    private void setAsWallpaperViaIntent(int pageNum)
    {
        if (wallpaperEnabled)
        {
            // Use the "set as" intent to set the wallpaper
            String assetUri = getPhotoAssetPath(pageNum);
            if (assetUri != "")
            {
                // Export first so we can also make public as a result
                Uri selectedImage = exportImage(pageNum, wallpaperEnabled);
                // The chooser target needs a content URI, so the exported path is looked up in
                // MediaStore, or inserted if the scan has not indexed it yet.
                Uri uri = findOrInsertMediaUri(Gallery79096_Content.this, new File(selectedImage.getPath()));
                if (uri != null)
                {
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setDataAndType(uri, "image/*");
                    // Repeats the type as a "mimeType" extra alongside setDataAndType.
                    setAs.putExtra("mimeType", "image/*");
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    setAs = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser wrapper itself, because flags on the inner
                    // intent do not apply to the chooser activity.
                    setAs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try
                    {
                        startActivity(setAs);
                    } catch (ActivityNotFoundException e)
                    {
                        // No activity handles the "set as" intent

                        if (DeviceHelper.hasWallpaperFallback())
                        {
                            // Used only when no app answers the "set as" intent; the direct
                            // WallpaperManager write is the last resort.
                            DeviceHelper.openWallpaperFallback(this);
                        } else
                        {
                            // Set by the code
                            try
                            {
                                if (assetUri != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;

                                        InputStream inputStream = getResources().getAssets().open(assetUri);
                                        try { WallpaperManager.getInstance(this).setStream(inputStream); } finally { inputStream.close(); }
                                        getActivityTitleForAnalytics();

                                    } catch (IOException eio)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery79096_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ne)
                            {
                                // Swallow this exception

                            }

                        }
                    }
                }

            }
        }
    }    
	
	@Override
	protected boolean isParentReachable() {
	    // Delegates to the shared helper, passing the "material" string it expects.
	    return navigationHelper.isParentReachable(this, "material");
	}
	
    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }    
    
    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent activities are listed by class name in a resource array rather than in code.
        return Gallery79096_Content.this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids here match those given in onCreateContextMenu: 1 is wallpaper and 3 is share.
        // Group 2 is consumed without any action, and unknown groups go to super.
        int index = photoPager.getCurrentItem();
        if (index != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        checkStoragePermission();
                    }

                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareChooser(index);

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else
            return super.onContextItemSelected(item);
    }

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Caption state and captionHelper are set before the adapter is created, because getItem
		// reads both when the first pages are built.
		super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery79096_activity_title);

        // Restore captions state
        if (savedInstanceState != null)
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionState = captionsEnabledByDefault;

        captionHelper = CaptionHelper.getInstance(this);

		// Register for wallpaper changed 
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    // Paired with unregisterReceiver in onDestroy, so that the activity is not leaked after it
	    // finishes.
	    this.registerReceiver(wallpaperReceiver, filter);
    
	    // Load image from assets
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
	        
	    photoPager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; for example, a density of 2.0 gives
		// 32 px.
		int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		photoPager.setPageMargin(marginPixels);
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		
		if (useIntentIndex)
		{
	        Bundle activityParams = getIntent().getExtras();
	        int index = -1; 
	        if (activityParams != null)
	        	index = activityParams.getInt("index_position", -1);
	        // A missing extra or missing extras bundle leaves index at -1, and the pager stays on
	        // page 0.
	        if (index != -1)
	        	photoPager.setCurrentItem(index, false);
		}
		
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
        
}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 must stay in step with the switch in onContextItemSelected.
        if (wallpaperEnabled)
		  menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
		  menu.add(3, 0, 0, R.string.photo_context_menu_share);        
	}  
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed to the enabled features. Sharing is added in code as an
        // always-visible action with a share icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabledByDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Repeats the banner load from onCreate for ads whose loading was deferred.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
	public void onDestroy()
	{
		super.onDestroy();
		// Must match the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(wallpaperReceiver);
	}    
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share:
                Intent shareIntent = createShareChooser(photoPager.getCurrentItem());
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;                    
            case R.id.set_as_wallpaper:
			    checkStoragePermission();
                return true;    			
			case R.id.captions:
                // Invert the caption state
                captionState = !captionState;
                int currentItem = photoPager.getCurrentItem();
                // Refresh the current page so the changes are animated
                refreshPageFragment(currentItem, captionState, true);
                // Update the other cached pages without animating
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(i);
                    if (fragmentRef != null)
                        cachedFragment = fragmentRef.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != currentItem && fragment != null)
                    {
                        fragment.setCaptionVisible(captionState, false);
                    }
                }
					
		    return true;		
			default:
			  return super.onOptionsItemSelected(item);
        }
    }    
	
	@Override
	public void onPause()
	{
		super.onPause();
	}	

	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// The default of true matches the value onCreate uses for a missing key.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		if (savedInstanceState != null)
			savedInstanceState.putBoolean("CaptionState", captionState);
	}
      
    @Override
    public void onStart()
    {
        super.onStart();
    }	

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
    protected void setContentView()
    {
        // The photo_main layout must contain the pager and ad container views that onCreate looks
        // up by id.
        setContentView(R.layout.photo_main);
    }
}
