/*
 * Shows a fixed set of bundled asset photos in a swipeable pager, one fragment per photo, with
 * captions the user can show or hide and actions to share the current photo or set it as
 * wallpaper. The photo list is a string array resource whose entries are joined to a fixed asset
 * folder prefix, and the same array sizes the pager. Caption visibility lives in one activity
 * field that is saved across recreation, handed to new fragments and pushed to live ones through
 * weak references kept by the adapter. Setting wallpaper first checks storage write permission,
 * then either copies the asset to the public Pictures folder and offers a "set as" chooser, or
 * streams the asset straight to WallpaperManager. Sharing copies the asset into private storage
 * and exposes it through a file provider URI.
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

/**
 * Listens for pager page changes itself so caption state can be reapplied to pages as they come on
 * screen.
 */
public class Gallery79095_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	private final static String CAPTION_STATE_KEY = "CaptionState";
	/**
	 * Request code that onRequestPermissionsResult matches to know the storage grant was for a
	 * wallpaper action.
	 */
	private static final int PERMISSIONS_REQUEST_WRITE_WALLPAPER = 2;
	/**
	 * Static, so one helper is shared by every instance; isParentReachable is its only user here.
	 */
	private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
	/**
	 * Registered in onCreate for wallpaper-changed broadcasts and unregistered in onDestroy. It
	 * only toasts while wallpaperPending is set, so wallpaper changes made elsewhere or through
	 * the chooser path stay silent, and clearing the flag limits it to one toast per direct set.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

	}
	
	Gallery79095_Content.PhotoPagerAdapter pagerAdapter;
    int selectedPosition = -1;
    /**
     * When true, onCreate opens the page named by the "index_position" intent extra.
     */
    private boolean useIntentPosition = true;
    /**
     * Read once at construction; gates the wallpaper menu items and both wallpaper code paths.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the caption toggle; it also seeds captionsVisible
     * before onCreate reads saved state.
     */
    private boolean captionsDefault = true;
    private boolean captionsVisible = captionsDefault;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver or on failure.
     */
    private boolean wallpaperPending = false;
    /**
     * Kept in a field so the rationale dialog's listener, which runs later, can pass the same code
     * to the permission request.
     */
    private int permissionRequestCode;
    PhotoViewPager pager;
    
    private CaptionHelper captionHelper = null;
    
    /**
     * Copies the asset at position into a subfolder of public Pictures under a free file name,
     * asks the media scanner to index it and returns its file URI, or null when the position has
     * no photo. With isWallpaper the base name is "wallpaper" plus the asset's extension, so
     * repeated saves give wallpaper.jpg, wallpaper1.jpg and so on; otherwise the asset's whole
     * last segment is the base name.
     */
    private Uri saveToPictures(int position, boolean isWallpaper) {
		Uri outputUri = null;
		String filePath = getPhotoPath(position);
		if (filePath != "") {
			Uri uri = Uri.parse(filePath);
			if (uri != null) {
				File absPath = null;
				String suffix = ".jpg";
				String fileName = "image";
				
				String lastSegment = uri.getLastPathSegment();
				// Takes the extension with its dot, so "beach.png" gives ".png".
				suffix = lastSegment.substring(lastSegment.lastIndexOf("."));
				if (isWallpaper) {
					fileName = "wallpaper";
					if (lastSegment != null && !"".equals(lastSegment)) {
						suffix = lastSegment.substring(lastSegment.lastIndexOf("."));
					}
				} else {
					fileName = lastSegment;
					if (lastSegment == null || "".equals(lastSegment)) {
						fileName = "image";
						suffix = ".jpg";
					}
				}

				// From FROYO on the public Pictures directory comes from the platform; before that
				// the same path is built by hand under external storage.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					absPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "La Coiffures");
				} else {
					absPath = new File(
							Environment.getExternalStorageDirectory() + File.separator +Environment.DIRECTORY_PICTURES + File.separator + "La Coiffures");
				}
				// Creates the folder and any missing parents on the first save.
				if (absPath.exists() == false) {
					absPath.mkdirs();
				}
				String url = null; 
				if (absPath != null) {					    				    
					url = absPath.getAbsolutePath();
					if (url != null) {
						String newFileUrl = uniqueFileUrl(url, fileName, suffix);
						if (newFileUrl != null) {
							outputUri = Uri.parse(newFileUrl);
							if (outputUri != null) {
								url = outputUri.getPath();
								if (url != null) {
									File toBeWritten = new File(url);
									if (toBeWritten != null) {
										try {
											// AssetManager.openFd only opens assets stored
											// uncompressed in the package; otherwise it throws and
											// the catch below runs.
											AssetFileDescriptor inputFd = getResources()
													.getAssets().openFd(filePath);
											copyAsset(inputFd, toBeWritten);
											// The scan lets the media store index the new file,
											// which findMediaUri then looks up by path.
											sendBroadcast(new Intent(
													Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
													outputUri));
										} catch (IOException e) {
											// A partly written file is removed so the folder is
											// not left with a broken image.
											e.printStackTrace();
											toBeWritten.delete();
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										  }
									}
								}
							}
						}
					}
				}
			}
		}
		return outputUri;
	}
    
    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and returns
     * its content URI built from _ID. When no row exists yet but the file is on disk, it inserts a
     * row holding only the path and returns the insert's URI; with neither it returns null. The
     * cursor is closed on every branch.
     */
    private static Uri findMediaUri(Context context, File file) {
		Uri uri = null;
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if ((cursor != null) && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (cursor != null) {
			cursor.close();
		}

		return uri;
	}
    
    private static String uniqueFileUrl(String directoryName, String baseName, String suffix) {
		int n = 0;
		String fileName = baseName + suffix;
		File fullPath = new File(directoryName, fileName);
		while (fullPath.exists()) {
			fileName = baseName + (++n) + suffix;
			fullPath = new File(directoryName, fileName);
		}
		return "file://" + directoryName + File.separator + fileName;
	}
    
    /**
     * When storage write is already granted it sets the current page as wallpaper at once.
     * Otherwise it requests the permission, first showing a rationale dialog if the system asks
     * for one; the answer arrives in onRequestPermissionsResult, which makes the same setWallpaper
     * call.
     */
    private void checkPermissionAndSetWallpaper() {
		permissionRequestCode = PERMISSIONS_REQUEST_WRITE_WALLPAPER;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK and Cancel share this listener; only OK goes on to the permission
						// request.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(
									Gallery79095_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						PERMISSIONS_REQUEST_WRITE_WALLPAPER);
			}
		} else {
			// Permission has already been granted
			setWallpaper(pager.getCurrentItem());
		}
	}
	
	/**
	 * Ignores positions outside the pager. instantiateItem hands back the adapter's fragment for
	 * that position, creating it if needed, and records it in fragmentRefs.
	 */
	private void refreshPhotoFragment(int position, boolean captionVisible, boolean animated) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager,
					position);
			if (frag != null) {
				frag.setCaptionVisible(captionVisible, animated);
			}
		}
	}
	
	/**
	 * Copies through 8 KB buffers. A read or write failure is logged and rethrown; both streams
	 * are closed in finally, and an exception from closing is rethrown too, replacing any earlier
	 * one.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * The same listener handles both buttons and tells them apart by the which argument.
	 */
	private void showPermissionRationale(String rationaleMsg, DialogInterface.OnClickListener onOkClickListener) {
		new AlertDialog.Builder(this)
				.setMessage(rationaleMsg)
				.setPositiveButton(android.R.string.ok, onOkClickListener)
				.setNegativeButton(android.R.string.cancel, onOkClickListener)
				.create().show();
	}

    
    /**
     * Copies the asset into the app's private files folder under the current time in milliseconds
     * plus the asset's extension, so "beach.jpg" becomes "<millis>.jpg", then wraps it in an
     * ACTION_SEND intent with a provider URI whose authority is the package name plus ".provider"
     * and a read grant. Returns null when sharing is off, the position has no photo, or any step
     * throws.
     */
    private Intent createShareIntent(int position) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String relativePath = getPhotoPath(position);
			if (relativePath != "") {
				String suffix = relativePath.substring(relativePath.lastIndexOf("."));
				String name = System.currentTimeMillis() + suffix;
				File newFile = new File(getFilesDir(), name);
				try (InputStream inputStream = getAssets().open(relativePath);
					OutputStream out = new FileOutputStream(newFile)) {
					byte[] buf = new byte[1024];
					int len;
					while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
						out.write(buf, 0, len);
					}
					out.close();
					inputStream.close();
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
							getPackageName()
							+ ".provider", newFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					// No share intent when the copy fails
				}
			}
		}
		return null;
    }
    
    /**
     * A null from createShareIntent passes through, so callers skip startActivity.
     */
    private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent intent = createShareIntent(position);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

    /**
     * Returns the asset path for a position, or an empty string when the index is out of range or
     * its entry is empty; callers test for that empty string. The prefix must match the one in
     * PhotoPagerAdapter.getItem.
     */
    private String getPhotoPath(int position) {
    	String[] files =  getResources().getStringArray(R.array.Gallery79095_photo_files);
    	String relativePath = "Gallery79095/gallery_560967_518100_79095/";
    	if (position >= 0 && position < files.length && !"".equals(files[position])) {
    		return relativePath + files[position];
    	}
    	return "";
    }
    
    /**
     * On GINGERBREAD and later, or when DeviceHelper prefers the chooser, it goes through
     * attachAsWallpaper; otherwise it streams the asset straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
			if (wallpaperEnabled) {
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (DeviceHelper.prefersSetAsChooser())) {
					attachAsWallpaper(position);
				} else {
					String filePath = getPhotoPath(position);
					if (filePath != "") {
						try {
							// Set before setStream so the wallpaper-changed broadcast that follows
							// finds it; it is reset on failure so a later unrelated change does
							// not toast.
							wallpaperPending = true;
							InputStream in = getResources().getAssets().open(filePath);
							WallpaperManager wpManager = WallpaperManager.getInstance(this);
							try { wpManager.setStream(in); } finally { in.close(); }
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
	 * Saves a copy to Pictures, resolves it to a media store URI and offers an ACTION_ATTACH_DATA
	 * chooser with read and write grants. When no activity can take the intent, it opens
	 * DeviceHelper's fallback if there is one, else writes the asset to WallpaperManager directly
	 * as setWallpaper does.
	 */
	private void attachAsWallpaper(int position) {
		if (wallpaperEnabled) {
			String relativePath = getPhotoPath(position);
			if (relativePath != "") {
				Uri fileUri = saveToPictures(position, wallpaperEnabled);
				String filePath = fileUri.getPath();
				File file = new File(filePath);
				Uri uri = findMediaUri(this, file);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK is added to the chooser intent before it is started.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// Fallback order: DeviceHelper's wallpaper screen first, then a direct
						// stream from the asset.
						if (DeviceHelper.hasWallpaperFallback()) {
							DeviceHelper.openWallpaperFallback(Gallery79095_Content.this);
						} else {
							try {
								if (relativePath != "") {
									try {
										wallpaperPending = true;
										InputStream in = getResources().getAssets().open(relativePath);
										WallpaperManager wpManager = WallpaperManager.getInstance(this);
										try { wpManager.setStream(in); } finally { in.close(); }
										getActivityTitleForAnalytics();
									} catch (IOException ex) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								// Ignored
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Both the page at position and the one after it can be visible mid-swipe.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the page at position and the one after it can be on screen while scrolling, so both
		// are kept in step with captionsVisible.
		refreshPhotoFragment(position, captionsVisible, false);
		refreshPhotoFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Drops the pager's currentPhotoView reference on each page change before reapplying
		// caption state to the newly selected page.
		pager.currentPhotoView = null;
		refreshPhotoFragment(position, captionsVisible, false);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery79095_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}


	/**
	 * Maps each unpinned detail style to its pinned counterpart; any other style id passes through
	 * unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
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
		// Actions act on the pager's current page, not on the view the menu was opened from.
		int position = pager.getCurrentItem();
		if (position != -1) {
			// Group ids match those added in onCreateContextMenu: 1 for wallpaper, 3 for share;
			// group 2 is consumed with no action.
			switch (item.getGroupId()) {
			case 1:
				// Set as wallpaper
				if (wallpaperEnabled) {
					checkPermissionAndSetWallpaper();
				}
				return true;
			case 2:
				return true;
			case 3:
				// Share
				if (shareEnabled) {
					Intent intent = createShareChooser(position);
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery79095_activity_title);
		
		if (savedInstanceState != null) {
			// Reads the saved toggle, defaulting to shown; onRestoreInstanceState reads the same
			// key again later.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
		} else {
			captionsVisible = captionsDefault;
		}
		
		// Obtained before the adapter exists, since getItem passes it to each new fragment.
		captionHelper = CaptionHelper.getInstance(this);
		
		IntentFilter wallpaperChangedIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, wallpaperChangedIntentFilter);

		pagerAdapter = new Gallery79095_Content.PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// 16 dp converted to pixels for the current screen, so a density of 2.0 gives 32 px
		// between pages.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, 
				getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentPosition) {
			Bundle extras = getIntent().getExtras();
			int idx = -1;
			if (extras != null) {
				// -1 means the extra is missing, in which case the pager stays on its first page.
				idx =  extras.getInt("index_position", -1);
			}
			if (idx != -1) {
				pager.setCurrentItem(idx, false);
			}
		}


		// Loads the content banner here; onDelayedAdLoad loads it again.
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Group ids 1 and 3 are what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Menu items for disabled features are removed from the inflated menu rather than
			// hidden.
			if (captionsDefault == false) {
				menu.removeItem(R.id.captions);
			}
			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// The share item is added in code with R.id.share, which onOptionsItemSelected
			// handles.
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
		AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper: {
			checkPermissionAndSetWallpaper();
			return true;
		}
		case R.id.captions: {
			// Toggle caption visibility
			captionsVisible = !captionsVisible;
			
			// Then just redraw that fragment.
			int pagerPosition = pager.getCurrentItem();
			refreshPhotoFragment(pagerPosition, captionsVisible, true);
			
			// Update the other live fragments without animation.
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				Fragment fragment = null;
				// References may already be cleared by destroyItem or by garbage collection, so
				// those pages are skipped; fragments created later read captionsVisible in
				// getItem.
				WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
				if (fragRef != null) {
					fragment = fragRef.get();
				}
				PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
				if (i != pagerPosition && frag != null) {
					frag.setCaptionVisible(captionsVisible, false);
				}
			}
			return true;
		}
		case R.id.share: {
			Intent intent = createShareChooser(pager.getCurrentItem());
			if (intent != null) {
				startActivity(intent);
			}
			return true;
		}
		}
    	
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// An empty grantResults array means the request was cancelled, so nothing is done.
			case PERMISSIONS_REQUEST_WRITE_WALLPAPER: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission was granted.
					setWallpaper(pager.getCurrentItem());
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Runs after onCreate and overwrites the value read there with the same saved flag.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
		}
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Saved under the key that onCreate and onRestoreInstanceState read back.
			savedInstanceState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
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
	 * Implementation of the PagerAdapter specialized for PhotoViewerFragments. 
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Maps position to a weak reference of its live fragment so captions can be toggled
		 * without keeping destroyed pages alive; entries are cleared rather than removed.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the reference but keeps its key, so later lookups find an empty reference
			// instead of null.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null) {
				fragRef.clear();
			}
		}

		@Override
		public int getCount() {
			// Re-reads the photo array on every call, so the page count always matches
			// getPhotoPath's bounds.
			Resources r = getResources();
			String[] resourceURIs = r.getStringArray(R.array.Gallery79095_photo_files);
			return resourceURIs.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Resources r = getResources();
			if (r != null) {
				String[] resourceURIs = r.getStringArray(R.array.Gallery79095_photo_files);
				String[] captionTitles = r.getStringArray(R.array.Gallery79095_photo_titles);
				String[] captionTexts = r.getStringArray(R.array.Gallery79095_photo_captions);
				if (resourceURIs != null && captionTitles != null && captionTexts != null) {
					
					fragment = PhotoViewerFragment.newInstance("Gallery79095/gallery_560967_518100_79095/" + resourceURIs[position], 
						captionTitles[position], 
						captionTexts[position],
						captionsVisible,
						captionHelper);
		
				}
			}
			return fragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Whatever the base class returns, whether reused or newly created, replaces this
			// position's previous weak reference.
			Object obj = super.instantiateItem(container, position);
			PhotoViewerFragment frag = (PhotoViewerFragment) obj;
			if (frag != null) {
				WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null) {
					oldRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return obj;
		}
	}

}
