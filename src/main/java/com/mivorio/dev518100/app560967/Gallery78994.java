/*
 * Shows the bundled asset photos as swipeable pages, one fragment per entry in a string-array
 * resource, and lets the user toggle captions, share the current photo, or set it as wallpaper.
 * Caption visibility lives in captionState, which survives recreation through the saved-instance
 * bundle and reaches fragments through refreshPageAt and the adapter's weak-reference map. Sharing
 * copies the asset into internal storage and sends a provider Uri. Setting a wallpaper first
 * checks storage write permission. It then either exports the asset to public Pictures, registers
 * it with MediaStore and offers a "set as" chooser, or streams it straight into WallpaperManager.
 * A wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy, confirms
 * success when wallpaperPending is set.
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
import android.view.MenuInflater;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the pager's page-change listener so caption state can be pushed to pages while the
 * user swipes.
 */
public class Gallery78994 extends MivorioActivity implements ViewPager.OnPageChangeListener {

  int selectedPosition = -1;
  PhotoViewPager viewPager;
  PhotoPagerAdapter pagerAdapter;

  /**
   * Static, so one helper is shared by every instance; here it is used only to decide whether the
   * parent screen is reachable.
   */
  private static final MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();

  /**
   * When true, onCreate jumps to the page named by the index_position intent extra.
   */
  private boolean useIndexExtra = false;
  /**
   * Evaluated once when the activity is constructed; it gates the wallpaper menu entries and both
   * wallpaper paths.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;

  /**
   * Starting value only; onCreate and onRestoreInstanceState overwrite it from the "CaptionState"
   * bundle key.
   */
  private boolean captionState = captionsEnabled;
  
  private CaptionHelper captionHelper = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery78994_activity_title);

    // Restore caption visibility state
    if (savedInstanceState != null) {
      // A bundle without the key falls back to captions shown.
      captionState = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionState = captionsEnabled;
    }
    
    // Load the caption helper
    captionHelper = CaptionHelper.getInstance(this);

    // Register wallpaper changed broadcast receiver
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Must stay paired with the unregisterReceiver call in onDestroy, otherwise the receiver leaks
    // with the activity.
    registerReceiver(wallpaperChangedReceiver, filter);
    
    // Initialize adapter
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    // Initialize view pager
    viewPager = findViewById(R.id.pager);
    // Converts 16dp to pixels using the display density, e.g. density 2.0 gives a 32px gap between
    // pages.
    viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    viewPager.setAdapter(pagerAdapter);
    // Scroll and selection callbacks below keep caption visibility in step with captionState as
    // pages come into view.
    viewPager.setOnPageChangeListener(this);

    // Set image selection based on intent
    if (useIndexExtra) {
      Bundle extras = getIntent().getExtras();
      int extraIndex = extras != null ? extras.getInt("index_position", -1) : -1;
      // -1 is the "no extra" sentinel; false jumps without a scroll animation.
      if (extraIndex != -1) viewPager.setCurrentItem(extraIndex, false);
    }

    // Load content ad
    AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
     super.onCreateContextMenu(menu, v, menuInfo);
     menu.setHeaderTitle(R.string.photo_context_menu_title);
     // Both context items use item id 0, so the group id (1 wallpaper, 3 share) is what
     // onContextItemSelected switches on.
     if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
     if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // Items for disabled features are removed from the inflated menu rather than hidden.
      if (!captionsEnabled) menu.removeItem(R.id.captions);
      if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
    }

    if (shareEnabled) {
      // Added in code with the R.id.share id so the share case in onOptionsItemSelected handles
      // it.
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
    int menuItemId = item.getItemId();
    switch (menuItemId) {
      case (R.id.captions): {
        // The current page is refreshed first with isSelectedPage true; every other live fragment
        // then gets the new state with false.
        captionState = !captionState;
        int currentPosition = viewPager.getCurrentItem();
        refreshPageAt(currentPosition, captionState, true);
        // Positions with no map entry, or whose weak reference was cleared or collected, are
        // skipped; those fragments pick up captionState from getItem when they are recreated.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment cached = null;
          WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
          if (reference != null) cached = reference.get();
          PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
          if ((i != currentPosition) && (fragment != null)) fragment.setCaptionVisible(captionState, false);
        }
        return true;
      }
      case (R.id.set_as_wallpaper): {
        // Goes through the storage-permission check before any wallpaper work.
        setWallpaperWhenPermitted();
        return true;
      }
      case (R.id.share): {
        // Null when sharing is off or the asset could not be copied, in which case nothing is
        // launched.
        Intent sendIntent = createShareChooser(viewPager.getCurrentItem());
        if (sendIntent != null) startActivity(sendIntent);
        return true;
      }
      default: return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
     int position = viewPager.getCurrentItem();
     if (position != -1) {
       switch (item.getGroupId()) {
         case 1: {
           if (wallpaperEnabled) setWallpaperWhenPermitted();
           return true;
         }
         // Group 2 is consumed without any action.
         case 2: {
           return true;
         }
         case 3: {
           // Share
           if (shareEnabled) {
             Intent sendIntent = createShareChooser(position);
             if (sendIntent != null) startActivity(sendIntent);
           }
           return true;
         }
         default: return super.onContextItemSelected(item);
       }
     } else {
       return super.onContextItemSelected(item);
     }
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
    
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Refreshes both the page scrolling out and the one coming in; on the last page position + 1
    // equals the count and refreshPageAt's range check drops it.
    refreshPageAt(position, captionState, false);
    refreshPageAt(position + 1, captionState, false);
  }

  @Override
  public void onPageSelected(int position) {
    viewPager.currentPhotoView = null;
    refreshPageAt(position, captionState, false);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery78994_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    int resId = super.getDetailOverridesResId();
    // Swaps unpinned detail styles for their pinned counterparts; any other style id passes
    // through unchanged.
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (resId == R.style.DetailOverrides_UnpinnedNoImage) resId = R.style.DetailOverrides_PinnedNoImage;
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
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Repeats the content banner load once delayed ad loading is triggered.
    AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangedReceiver);
  }
  
  @Override
  public void onPause() {
    super.onPause();
  }
    
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 2 matches the request made by setWallpaperWhenPermitted. An empty result array, as from
    // a cancelled request, leaves the wallpaper untouched.
    if (requestCode == 2) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setWallpaper(viewPager.getCurrentItem());
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Read before super so captionState is already correct when restored fragments are attached.
    if (savedInstanceState != null) captionState = savedInstanceState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Written after super so the flag lands in the same bundle that onCreate and
    // onRestoreInstanceState read back.
    if (savedInstanceState != null) savedInstanceState.putBoolean("CaptionState", captionState);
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
  
  private Uri exportPhoto(int position, boolean forWallpaper) {
    String assetPath = getPhotoPath(position);
    
    if (assetPath != "") {
      Uri source = Uri.parse(assetPath);
      if (source != null) { 
        String filePrefix = source.getLastPathSegment();
        // The suffix keeps the dot, e.g. "photo.jpg" gives ".jpg"; for a wallpaper export the
        // prefix becomes "wallpaper", giving "wallpaper.jpg".
        String fileSuffix = filePrefix.substring(filePrefix.lastIndexOf("."));
        if (forWallpaper) {
          if ((filePrefix != null) && (!"".equals(filePrefix))) {
            fileSuffix = filePrefix.substring(filePrefix.lastIndexOf("."));
            filePrefix = "wallpaper";
          } else {
            filePrefix = "wallpaper";
            fileSuffix = ".jpg";
          }
        } else {
          if ((filePrefix == null) || ("".equals(filePrefix))) {
            filePrefix = "image";
            fileSuffix = ".jpg";
          }
        }
        File exportDirectory = null;
        // From API 8 the platform's public Pictures directory is used; older builds assemble the
        // same location by hand from external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "La Coiffures");
        } else {
          exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "La Coiffures");
        }
        if (!exportDirectory.exists()) exportDirectory.mkdirs();
        String destinationPath = exportDirectory.getAbsolutePath();
        if (destinationPath != null) {
          destinationPath = uniqueFilePath(destinationPath, filePrefix, fileSuffix);
        }
        Uri destinationUri = null;
        File destinationFile = null;
        if (destinationPath != null) {
          destinationUri = Uri.parse(destinationPath);
          if (destinationUri != null) destinationFile = new File(destinationUri.getPath());
        }
        if (destinationFile != null) {
          try {
            AssetFileDescriptor imageAssetFile = getResources().getAssets().openFd(assetPath);
            copyAssetToFile(imageAssetFile, destinationFile);
            // The scan broadcast makes the new file visible to gallery and MediaStore queries.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
            sendBroadcast(intent);
          } catch (IOException e) {
            e.printStackTrace();
            destinationFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return destinationUri;
      }
    }
    
    return null;
  }

  /**
   * Streams the asset in 8 KB chunks until read returns -1, logging and rethrowing any
   * IOException; both streams are closed in the finally block.
   */
  private static void copyAssetToFile(AssetFileDescriptor asset, File outputFile) throws IOException {
    BufferedInputStream inputStream = null;
    BufferedOutputStream outputStream = null;
    try {
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(asset.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) inputStream.close();
        if (outputStream != null ) outputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and builds
   * a content Uri from its _ID, e.g. id 42 gives the external images Uri followed by "/42". With
   * no row and an existing file it inserts one holding only DATA. Returns null if neither case
   * applies.
   */
  private static Uri findOrInsertMediaUri(Context context, File sourceFile) {
    Uri result = null;
    String filePath = sourceFile.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
               new String[] { MediaStore.Images.Media._ID }, 
               MediaStore.Images.Media.DATA + "=? ", 
               new String[] { filePath }, 
               null);
    if ((cursor != null) && (cursor.moveToFirst())) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else if (sourceFile.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, filePath);
      result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    // Closed on both the found and the insert paths.
    if (cursor != null) cursor.close();
    return result;
  }
  
  /**
   * Exports the photo, resolves it to a MediaStore Uri and offers an ACTION_ATTACH_DATA chooser
   * with read and write grants. If no activity can take the chooser, a device-specific fallback is
   * tried before writing the asset into WallpaperManager directly.
   */
  private void launchSetAsIntent(int position) {
    if (wallpaperEnabled) {
      String assetPath = getPhotoPath(position);
      if (assetPath != "") {
        // wallpaperEnabled is always true inside this branch, so the export is named as a
        // wallpaper.
        Uri resultUri = exportPhoto(position, wallpaperEnabled);
        Uri mediaUri = findOrInsertMediaUri(this, new File(resultUri.getPath()));
        if (mediaUri != null) {
          Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          wallpaperIntent.setDataAndType(mediaUri, "image/*");
          wallpaperIntent.putExtra("mimeType", "image/*");
          wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the chooser start as its own task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            if (DeviceHelper.hasWallpaperFallback()) {
              DeviceHelper.openWallpaperFallback(this);
              return;
            }
            // No activity can handle the chooser, so set the wallpaper directly
            try {
              if (assetPath != "") {
                try {
                  // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows
                  // shows the success toast; cleared again if opening or writing the asset fails.
                  wallpaperPending = true;
                  InputStream imageAssetStream = getResources().getAssets().open(assetPath);
                  WallpaperManager manager = WallpaperManager.getInstance(this);
                  try { manager.setStream(imageAssetStream); } finally { imageAssetStream.close(); }
                  getActivityTitleForAnalytics();
                } catch (IOException ioe) {
                  wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            } catch (NullPointerException npe) {
              // Ignored: the wallpaper is left unchanged
            }
          }
        }
      }
    }
  }

  /**
   * Returns "" for out-of-range positions or blank array entries; otherwise returns the entry
   * prefixed with the gallery's asset folder. Callers compare against "" to skip work.
   */
  private String getPhotoPath(int position) {
    String[] fileNames = getResources().getStringArray(R.array.Gallery78994_photo_files);
    if (position < 0 || position >= fileNames.length || "".equals(fileNames[position])) return "";
    return "Gallery78994/gallery_560967_518100_78994/" + fileNames[position];
  }

  /**
   * Wraps buildShareIntent in a chooser titled with share_using; null passes straight through.
   */
  private Intent createShareChooser(int position) {
    if (shareEnabled) {
      Intent sendIntent = buildShareIntent(position);
      if (sendIntent != null) return Intent.createChooser(sendIntent, getString(R.string.share_using));
    }
    return null;
  }
  
  /**
   * Copies the asset into the app's internal files directory, named by the current millisecond
   * time plus the asset's suffix (e.g. "<millis>.jpg"). The copy is exposed through a provider Uri
   * with authority package name + ".provider" and a read grant. Any exception during the copy or
   * Uri lookup yields null.
   */
  private Intent buildShareIntent(int position) {
    if (shareEnabled) {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("image/*");
      String assetPath = getPhotoPath(position);
      if (assetPath != "") {
        String suffix = assetPath.substring(assetPath.lastIndexOf("."));
        String name = String.valueOf(System.currentTimeMillis()) + suffix;
        File file = new File(getFilesDir(), name);
        try (InputStream inputStream = getAssets().open(assetPath);
             FileOutputStream outputStream = new FileOutputStream(file)) {
          byte[] buffer = new byte[1024];
          int size = 0;
          while ((size = inputStream.read(buffer, 0, 1024)) > 0) outputStream.write(buffer, 0, size);
          outputStream.close();
          inputStream.close();
          Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
          sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
          return sendIntent;
        } catch (Exception e) {}
      }
    }
    return null;
  }

  /**
   * Set only by this activity's direct WallpaperManager writes and consumed by the receiver below.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
  
  /**
   * Receives a wallpaper changed broadcast message
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
   
    private WallpaperChangeReceiver() {
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only a change this activity started gets the toast; clearing the flag keeps later
      // wallpaper changes from other sources from producing one.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
    
  }

  /**
   * Show a rationale dialog
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
    // Both buttons call the same listener; the caller tells them apart by the which argument.
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
  }
  
  /**
   * Kept in a field so the anonymous dialog listener can read it; every request path uses 2, which
   * onRequestPermissionsResult expects.
   */
  private int permissionRequestCode;
  
  private void setWallpaperWhenPermitted() {
    permissionRequestCode = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // Only the positive button asks for the permission; cancel ends the flow with no
            // wallpaper change.
            if (which == DialogInterface.BUTTON_POSITIVE) ActivityCompat.requestPermissions(Gallery78994.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
          }
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      // Permission already held, so the wallpaper is set at once for the page on screen.
      setWallpaper(viewPager.getCurrentItem());
    }
  }
  
  private void setWallpaper(int position) {
    if (wallpaperEnabled) {
      // API 9 and above, or a device that prefers it, goes through the chooser; older builds write
      // the asset stream into WallpaperManager directly.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || DeviceHelper.prefersSetAsChooser()) {
        launchSetAsIntent(position);
      } else {
        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
          try {
            // Raised before writing so the wallpaper-changed broadcast is reported as a success;
            // reset on failure.
            wallpaperPending = true;
            InputStream imageAssetStream = getResources().getAssets().open(assetPath);
            WallpaperManager manager = WallpaperManager.getInstance(this);
            try { manager.setStream(imageAssetStream); } finally { imageAssetStream.close(); }
            getActivityTitleForAnalytics();
          } catch (IOException ioe) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }    
  }
  
  private static String uniqueFilePath(String directory, String file, String suffix) {
    int seed = 0;
    String name = file + suffix;
    File possibleFile = new File(directory, name);
    while (possibleFile.exists()) {
      seed++;
      name = file + seed + suffix;
      possibleFile = new File(directory, name);
    }
    return "file://" + directory + File.separator + name;
  }
  
  /**
   * Positions outside the adapter's range are ignored. instantiateItem returns the live fragment
   * or builds one through getItem, and it also records the weak reference in the adapter's map.
   */
  private void refreshPageAt(int position, boolean caption, boolean isSelectedPage) {
    if ((position >= 0) && (position < pagerAdapter.getCount())) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(caption, isSelectedPage);
      }
    }
  }
  
  /**
   * Adapter for image fragments
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    
    /**
     * Maps position to a weak reference so the activity can reach live fragments without keeping
     * them alive; entries are cleared on destroy and replaced on instantiate.
     */
    Map<Integer, WeakReference<Fragment>> fragments;
    
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
      fragments = new HashMap<Integer, WeakReference<Fragment>>();
    }
  
    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      
      Resources resources = getResources();
      if (resources != null) {
        String[] files = resources.getStringArray(R.array.Gallery78994_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery78994_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery78994_photo_captions);
        if ((files != null) && (titles != null) && (captions != null)) {
          // The files, titles and captions arrays are read by the same index, so titles and
          // captions need at least as many entries as files, whose length is the page count. Each
          // new fragment starts with the current captionState.
          fragment = PhotoViewerFragment.newInstance("Gallery78994/gallery_560967_518100_78994/" + files[position], titles[position], captions[position], captionState, captionHelper);
        }
      }

      return fragment;
    }

    @Override
    public int getCount() {
      // Re-read from resources on every call rather than cached.
      return getResources().getStringArray(R.array.Gallery78994_photo_files).length;
    }

    @Override
    public void destroyItem(ViewGroup containter, int position, Object object) {
      super.destroyItem(containter, position, object);
      WeakReference<Fragment> existingRef = fragments.get(position);
      // The reference is emptied but its key stays, so later lookups find a reference whose get()
      // returns null.
      if (existingRef != null) existingRef.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object item = super.instantiateItem(container, position);
      if (item != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> existingRef = fragments.get(position);
        // Any older reference for this position is emptied before the new fragment replaces it.
        if (existingRef != null) existingRef.clear();
        fragments.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }
}
