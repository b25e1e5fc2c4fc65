/*
 * Shows a gallery of images stored as app assets and lets the user page through them, share them,
 * or set one as wallpaper. A string-array resource lists the file names, and parallel arrays give
 * each image's title and caption. A ViewPager uses a fragment adapter that builds one viewer
 * fragment per asset and keeps weak references to them. A caption-visibility flag is saved across
 * recreation and pushed to the visible page and to any fragments still held. Sharing copies the
 * asset into private storage and sends it through a provider URI. Setting wallpaper first checks
 * write-storage permission, then either exports the asset and offers a "set as" chooser or streams
 * it straight to WallpaperManager.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery78996_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Shared by every instance and created once in the static block; used only to answer
	 * isParentReachable.
	 */
	private static MivorioActivity.NavigationHelper navigationHelper;
	PhotoPagerAdapter photoAdapter;
	PhotoViewPager pager;
	int currentIndex;
	/**
	 * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
	 */
	private boolean applyIntentIndex;
	/**
	 * Fixed per instance at construction; it decides whether the wallpaper menu entries appear and
	 * whether either wallpaper path runs.
	 */
	private boolean wallpaperAllowed;
	private boolean shareAllowed;
	/**
	 * Caption state used when there is no saved state; when false, the captions toggle is also
	 * removed from the options menu.
	 */
	private boolean captionsDefault;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both calls must see this same
	 * instance.
	 */
	private final BroadcastReceiver wallpaperReceiver;
	/**
	 * Set just before a direct WallpaperManager.setStream. It is cleared by the receiver or on
	 * IOException, so the success toast appears only for wallpaper changes this activity started.
	 */
	private boolean wallpaperPending;
	/**
	 * Current caption state, saved under "CaptionState"; each fragment built by getItem takes its
	 * initial state from it.
	 */
	private boolean captionsVisible;
	private static final int RC_WRITE_PERMISSION = 2;
	/**
	 * Read later by the rationale dialog's listener; requestStoragePermissionThenSet sets it to 2
	 * before any request.
	 */
	private int permissionRequestCode;
	/**
	 * Obtained in onCreate before the adapter is created, so fragments built by getItem receive
	 * the instance rather than null.
	 */
	private CaptionHelper captionHelper;

	public Gallery78996_Content()
	{
		currentIndex = -1;
		applyIntentIndex = true;
		wallpaperAllowed = !WallpaperSupport.isDisabled();
		shareAllowed = true;
		captionsDefault = true;
		wallpaperReceiver = new WallpaperSetReceiver();
		wallpaperPending = false;
		// Starting value only; onCreate overwrites it from the saved bundle or from
		// captionsDefault.
		captionsVisible = captionsDefault;
		captionHelper = null;
	}

	static 
	{
		navigationHelper = new MivorioActivity.NavigationHelper();
	}

	/**
	 * Inner (non-static) class so that it can read and clear the activity's wallpaperPending flag.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		public final void onReceive(Context context, Intent intent)
		{
			// Ignores wallpaper changes this activity did not start; clearing the flag limits the
			// toast to one per direct set.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Gets the page's fragment through instantiateItem, which returns the fragment already held
	 * for that position or creates one and records it in fragmentRefs. The range check skips
	 * positions past the end: with 5 photos, onPageScrolled at position 4 also asks for 5, and
	 * that call does nothing.
	 */
	private void updateFragmentState(int index, boolean visible, boolean animate)
	{
		if (index >= 0 && index < photoAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)photoAdapter.instantiateItem(pager, index);
			if (fragment != null)
				fragment.setCaptionVisible(visible, animate);
		}
	}

	/**
	 * Streams the asset into file through an 8 KB buffer. FileOutputStream replaces any existing
	 * content. IOExceptions are logged and rethrown so the caller can delete the partial file and
	 * report the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        java.io.InputStream inputstream = null;
        java.io.OutputStream outputstream = null;
        
        try
        {
        	int bytesRead;
            byte buffer[] = new byte[8192];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            // read returns -1 only at end of stream; each chunk writes exactly the bytesRead
            // bytes.
            while ((bytesRead = inputstream.read(buffer)) != -1)
                outputstream.write(buffer, 0, bytesRead);
            
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
	        // Closing happens on both success and failure; a failure while closing is also
	        // rethrown.
	        try
	        {
	        	if (inputstream != null)
	        		inputstream.close();
	        	if (outputstream != null)
	        		outputstream.close();
	        }
	        catch (IOException ioexception1)
	        {
	            ioexception1.printStackTrace();
	            throw ioexception1;
	        }
        }
    }

	private static String uniqueFileUri(String directory, String name, String extension)
	{
		int counter = 0;
		String fileName = name + extension;
		for (File file = new File(directory, fileName); file.exists(); file = new File(directory, fileName))
		{
			counter++;
			fileName = name + counter + extension;
		}

		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Looks up an existing media row whose _data column equals the absolute path and builds its
	 * content URI from the id, so id 42 gives EXTERNAL_CONTENT_URI/42. Otherwise, if the file
	 * exists, it inserts a row holding only the path. Returns null when there is no row and no
	 * file.
	 */
	private static Uri insertImageIntoMediaStore(Context context, File file)
	{
		Uri uri = null;
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { android.provider.MediaStore.Images.Media._ID }, "_data=? ", new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst())
		{
			int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID));
			uri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else
		if (file.exists())
		{
			ContentValues contentvalues = new ContentValues();
			contentvalues.put(android.provider.MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
		}
		// The cursor is closed whichever branch ran.
		if (cursor != null)
			cursor.close();
		return uri;
	}

	/**
	 * Maps a pager position to an asset path under the gallery folder. Returns the empty literal
	 * when the index is out of range or the entry is empty, and callers test for that value.
	 */
	private String photoPath(int index)
	{
		String strRet = "";
		Resources resources = getResources();
		String fileNames[] = resources.getStringArray(R.array.Gallery78996_photo_files);
		if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index]))
			strRet = "Gallery78996/gallery_560967_518100_78996/" + fileNames[index];
		return strRet;
	}

	/**
	 * Returns null when sharing is disabled, when the position has no asset, or when any step of
	 * copying or URI mapping throws.
	 */
	private Intent buildShareIntent(int index)
	{
		Intent intent = null;
		if (shareAllowed)
		{
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String path = photoPath(index);
			if (path != "")
			{
				// The extension includes its dot, taken from the last "." in the path, so
				// "a/b.png" gives ".png".
				String filetype = path.substring(path.lastIndexOf("."));
				// A time-based name keeps repeated shares from colliding in the files directory.
				String filename = System.currentTimeMillis() + filetype;
				File file = new File(getFilesDir(), filename);
				try (InputStream inputstream = getAssets().open(path);
					FileOutputStream outputstream = new FileOutputStream(file))
				{
					byte[] bytes = new byte[1024];
					int read;
					while ((read = inputstream.read(bytes, 0, 1024)) > 0)
						outputstream.write(bytes, 0, read);

					// Closes the streams explicitly so the copy is complete before the URI is
					// handed out; try-with-resources closes them again on exit.
					outputstream.close();
					inputstream.close();
					// The authority is the package name plus ".provider" and must match the
					// provider the manifest declares.
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					// The read grant lets the receiving app read the provider URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} catch (Exception e)
				{
					intent = null; // Silently fail
				}
			} else
				intent = null;
		}
		return intent;
	}

	/**
	 * Wraps the share intent in a titled chooser; a null share intent gives a null result, and
	 * callers then start nothing.
	 */
	private Intent buildShareChooser(int index)
	{
		Intent intent = null;
		if (shareAllowed)
		{
			Intent shareIntent = buildShareIntent(index); 
			if (shareIntent != null)
			{
				intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	/**
	 * Copies the asset into a subfolder of the public Pictures directory and asks the media
	 * scanner to index it. Wallpaper exports are named "wallpaper" plus the asset's extension,
	 * made unique by uniqueFileUri. An IOException during the copy removes the partial file and
	 * shows the failure toast; the target URI is still returned.
	 */
	private Uri exportImage(int index, boolean isWallpaper)
	{
		String assetFilename = photoPath(index);
		Uri outFileUri = null;
		File outFile = null;
		if (assetFilename != "")
		{

			Uri assetUri = Uri.parse(assetFilename);
			if (assetUri != null)
			{
				String assetName = assetUri.getLastPathSegment();
				// Takes the extension including its dot from the last path segment; for a
				// wallpaper export the base name becomes "wallpaper".
				String filetype = assetName.substring(assetName.lastIndexOf("."));
				String filename = assetName;
				if (isWallpaper)
				{
					if (assetName != null && !"".equals(assetName))
					{
						filetype = assetName.substring(assetName.lastIndexOf("."));
						filename = "wallpaper";
					} else
					{
						filetype = ".jpg";
						filename = "wallpaper";
					}
				} else
				{
					if (assetName == null || "".equals(assetName))
					{
						filename = "image";
						filetype = ".jpg";
					}
				}
	
				File exportDir;
				// Both branches point at the same "Pictures" subfolder; the newer API is used from
				// FROYO onward.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "La Coiffures");
				} else
				{
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "La Coiffures");
				}
				if (!exportDir.exists())
				{
					// If the folder cannot be created, opening the output stream later throws, and
					// the catch below handles it.
					exportDir.mkdirs();
				}
				String exportDirPath = exportDir.getAbsolutePath();
				if (exportDirPath != null)
				{
					exportDirPath = uniqueFileUri(exportDirPath, filename, filetype);
				}
				if (exportDirPath != null)
				{
					// The URI is parsed back into a File so the copy and the scanner broadcast use
					// one path.
					outFileUri = Uri.parse(exportDirPath);
					if (outFileUri != null)
						outFile = new File(outFileUri.getPath());
				}
				if (outFile != null)
				{
						AssetFileDescriptor assetFD;
						try
						{
							// openFd throws for assets stored compressed in the APK, and that
							// takes the catch path.
							assetFD = getResources().getAssets().openFd(assetFilename);
							copyAssetToFile(assetFD, outFile);
							// Asks the media scanner to index the new file so it appears in the
							// device's media store.
							Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outFileUri);
							sendBroadcast(scanIntent);
						} catch (IOException e)
						{
							e.printStackTrace();
							outFile.delete();
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
				}
			}
		}
		return outFileUri;
	}

	/**
	 * Uses the chooser on GINGERBREAD and later, or when DeviceHelper asks for it; otherwise it
	 * streams the asset directly to WallpaperManager.
	 */
	private void setWallpaper(int index)
	{
		if (!wallpaperAllowed)
			return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceHelper.prefersSetAsChooser())
		{
			setWallpaperViaChooser(index);
		} else
		{
			String assetFilename = photoPath(index);
			if (assetFilename != "")
			{
				try
				{
					// The flag is raised before setStream so the wallpaper-changed broadcast that
					// follows is recognised.
					wallpaperPending = true;
					InputStream inputstream = getResources().getAssets().open(assetFilename);
					WallpaperManager wallpapermanager = WallpaperManager.getInstance(this);
					// The inner finally closes the asset stream even if setStream throws; the
					// IOException then reaches the outer catch.
					try { wallpapermanager.setStream(inputstream); } finally { inputstream.close(); }
					getActivityTitleForAnalytics();
				} catch (IOException ioexception)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Exports the asset to public storage, resolves a media-store content URI, and offers an
	 * ACTION_ATTACH_DATA chooser. If no activity handles it, it falls back to the DeviceHelper
	 * screen, or failing that to a direct WallpaperManager set.
	 */
	private void setWallpaperViaChooser(int index)
	{
		if (!wallpaperAllowed)
			return;
		String assetFilename = photoPath(index);
		if (assetFilename != "")
		{
			// Only reached while wallpaperAllowed is true, so the export always uses the
			// "wallpaper" base name.
			Uri wallpaperFile = exportImage(index, wallpaperAllowed);
			File file = new File(wallpaperFile.getPath());
			// A null result, for example when a failed copy deleted the file, means no chooser is
			// started.
			Uri uri = insertImageIntoMediaStore(this, file);
			if (uri != null)
			{
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("mimeType", "image/*");
				// The grants let the chosen app open the content URI it receives.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				// NEW_TASK starts the chooser in its own task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();
				try
				{
					startActivity(chooser);
				}
				catch (ActivityNotFoundException activitynotfoundexception)
				{
					if (DeviceHelper.hasWallpaperFallback())
					{
						DeviceHelper.openWallpaperFallback(this);
					} else
					{
						try
						{
							if (assetFilename != "")
							{
								wallpaperPending = true;
								InputStream inputstream = getResources().getAssets().open(assetFilename);
								WallpaperManager wallpapermanager = WallpaperManager.getInstance(this);
								try { wallpapermanager.setStream(inputstream); } finally { inputstream.close(); }
								getActivityTitleForAnalytics();
							}
						} catch(NullPointerException nullpointerexception) { // Silently fail
						} catch(IOException ioexception) {
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Swaps each unpinned detail style for its pinned counterpart; any other style passes through
	 * unchanged.
	 */
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage; 
		} else
		if (resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	protected String getActivityTitleForAnalytics()
    {
		return getString(R.string.Gallery78996_activity_title);
	}

	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity()
	{
		return true;
	}

	protected boolean isParentReachable()
	{
		// Delegates to the shared helper with the "material" key.
		return navigationHelper.isParentReachable(this, "material");
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Dispatches on the menu item's group id, matching the groups added in onCreateContextMenu: 1
	 * for wallpaper and 3 for share. Group 2 is consumed without any action, and other groups go
	 * to the base class.
	 */
	public boolean onContextItemSelected(MenuItem menuitem)
	{
		boolean retVal = false;
		int pos = pager.getCurrentItem();
		if (pos != -1)
		{
			switch (menuitem.getGroupId())
			{
			default:
				retVal = super.onContextItemSelected(menuitem);
				break;
	
			case 2:
				retVal = true;
				break;
	
			case 1:
				if (wallpaperAllowed)
				{
					// The wallpaper is not set here directly; it goes through the permission
					// check, which may finish later in onRequestPermissionsResult.
					requestStoragePermissionThenSet();
				}
				retVal = true;
				break;
	
			case 3:
				if (shareAllowed)
				{
					Intent sendIntent = buildShareChooser(pos); 
					if (sendIntent != null)
					{
						startActivity(sendIntent);
					}
				}
				retVal = true;
				break;
			}
		} else
		{
			retVal = super.onContextItemSelected(menuitem);
		}
		return retVal;
	}

	/**
	 * Builds fragments on demand through getItem and keeps a weak reference per position. The
	 * activity can reach live fragments through these without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment> > fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fragmentmanager)
		{
			super(fragmentmanager);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		/**
		 * The map entry stays after the page is destroyed, but its reference is cleared, so a
		 * later lookup through it yields null.
		 */
		public void destroyItem(ViewGroup viewgroup, int index, Object obj)
		{
			super.destroyItem(viewgroup, index, obj);
			WeakReference<Fragment> weakRef = fragmentRefs.get(index);
			if (weakRef != null)
				weakRef.clear();
		}

		/**
		 * The page count is the length of the file-name array, read again from resources on each
		 * call.
		 */
		public int getCount()
		{
			Resources resources = getResources();
			return resources.getStringArray(R.array.Gallery78996_photo_files).length;
		}

		/**
		 * The three arrays are indexed by the same position, so titles and captions need at least
		 * as many entries as files. The fragment's initial caption state is the flag's value at
		 * creation time.
		 */
		public Fragment getItem(int index)
		{
			Fragment fragment = null;
			Resources resources = getResources();
			if (resources != null)
			{
				String files[] = resources.getStringArray(R.array.Gallery78996_photo_files);
				String titles[] = resources.getStringArray(R.array.Gallery78996_photo_titles);
				String captions[] = resources.getStringArray(R.array.Gallery78996_photo_captions);
				if (files != null && titles != null && captions != null)
				{
					String assetpath = "Gallery78996/gallery_560967_518100_78996/" + files[index];
					String title = titles[index];
					String caption = captions[index];
					fragment = PhotoViewerFragment.newInstance(assetpath, title, caption, captionsVisible, captionHelper);
				}
			}
			return fragment;
		}

		/**
		 * Each call replaces the weak reference for the position, so the map always points at the
		 * fragment returned last. The cast expects every item to be a PhotoViewerFragment.
		 */
		public Object instantiateItem(ViewGroup viewgroup, int index)
		{
			Object obj = super.instantiateItem(viewgroup, index);
			if (obj != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> weakRef = fragmentRefs.get(index);
				if (weakRef != null)
					weakRef.clear();
				weakRef = new WeakReference<Fragment>(fragment);
				fragmentRefs.put(index, weakRef);
			}
			return obj;
		}
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setToolbarTitle(R.string.Gallery78996_activity_title);
		// A recreated activity takes the saved flag, defaulting to true if the key is missing.
		if (bundle != null)
			captionsVisible = bundle.getBoolean("CaptionState", true);
		else
			captionsVisible = captionsDefault;
		captionHelper = CaptionHelper.getInstance(this);
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentfilter);
		// Created after captionHelper is set, since getItem passes that helper to each fragment.
		photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// A 16dp margin; at density 2.0 that is 32 px.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(photoAdapter);
		pager.setOnPageChangeListener(this);
		if (applyIntentIndex)
		{
			Intent intent = getIntent();
			int intentindex = -1;
			android.os.Bundle extras = intent.getExtras();
			if (extras != null)
			{
				intentindex = extras.getInt("index_position", -1);
			}
			// An absent extra stays -1 and leaves the pager on page 0; false jumps without a
			// scroll animation.
			if (intentindex != -1)
				pager.setCurrentItem(intentindex, false);
		}
		// The same banner load runs again in onDelayedAdLoad.
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
	}

	public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperAllowed)
			contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareAllowed)
			contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			// Inflated items are removed for disabled features; the share item is added in code
			// and always shown with its icon.
			if (!captionsDefault)
				menu.removeItem(R.id.captions);
			if (!wallpaperAllowed)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareAllowed)
		{
			MenuItem menuitem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuitem != null)
			{
				menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuitem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
	}

	public void onDestroy()
	{
		super.onDestroy();
    	// Unregisters the receiver registered in onCreate; the activity must not be destroyed
    	// without this call.
    	unregisterReceiver(wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		boolean retVal = false;
		int menuId = menuitem.getItemId();
		switch (menuId)
		{
		default:
			retVal = super.onOptionsItemSelected(menuitem);
			break;

		// Toggles the flag, animates the change on the current page, then updates every other live
		// fragment without animation.
		case R.id.captions:
			captionsVisible = !captionsVisible;
			int currentItem = pager.getCurrentItem();
			updateFragmentState(currentItem, captionsVisible, true);
			for (int i = 0; i < photoAdapter.getCount(); i++)
			{
				// Only fragments that are still alive are updated
				Fragment fragment = null;
				// Positions never instantiated have no map entry, and destroyed ones hold a
				// cleared reference; both are skipped.
				WeakReference<Fragment> weakRef = photoAdapter.fragmentRefs.get(i);
				if (weakRef != null)
					fragment = weakRef.get();
				PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)fragment;
				if (i != currentItem && photoviewerfragment != null)
					photoviewerfragment.setCaptionVisible(captionsVisible, false);
			}

			retVal = true;
			break;

		case R.id.set_as_wallpaper:
			// Same permission-gated path as the context menu's wallpaper entry.
			requestStoragePermissionThenSet();
			retVal = true;
			break;

		case R.id.share:
			Intent sendIntent = buildShareChooser(pager.getCurrentItem());
			if (sendIntent != null)
				startActivity(sendIntent);
			retVal = true;
			break;
		}
		return retVal;
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Refreshes caption state for pages position and position + 1. updateFragmentState skips
	 * position + 1 when it is past the end.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

	public void onPageSelected(int position)
	{
		// The pager's current view reference is cleared before the new page's caption state is
		// applied.
		pager.currentPhotoView = null;
        updateFragmentState(position, captionsVisible, false);
	}

	/**
	 * Only request code 2 is handled here. The wallpaper is set only when the first result is
	 * PERMISSION_GRANTED.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		if (requestCode != RC_WRITE_PERMISSION)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			setWallpaper(pager.getCurrentItem());
		}
	}

	protected void onRestoreInstanceState(Bundle bundle)
	{
		if (bundle != null)
			captionsVisible = bundle.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(bundle);
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		if (bundle != null)
			bundle.putBoolean("CaptionState", captionsVisible);
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	/**
	 * One listener serves both buttons; it tells them apart by the which argument.
	 */
	private void showPermissionRationale(String message, android.content.DialogInterface.OnClickListener onClickListener)
	{
		(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
	}

	/**
	 * If permission is already granted, it sets the wallpaper at once. Otherwise it shows a
	 * rationale dialog when the platform asks for one, or requests the permission directly. Either
	 * way, the answer arrives in onRequestPermissionsResult with code 2.
	 */
	private void requestStoragePermissionThenSet()
	{
		permissionRequestCode = RC_WRITE_PERMISSION;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialoginterface, int which)
					{
						switch (which)
						{
						default:
							break;

						// Any other button closes the dialog without requesting.
						case DialogInterface.BUTTON_POSITIVE:
							// This request uses the field, which was set to 2 just before the
							// dialog was shown.
							ActivityCompat.requestPermissions(Gallery78996_Content.this, new String[] {
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, permissionRequestCode);
							break;
						}
					}
				};

				String message = getString(R.string.file_save_permission_request);
				showPermissionRationale(message, listener);
			} else
			{
				String permissionsToRequest[] = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				ActivityCompat.requestPermissions(this, permissionsToRequest, RC_WRITE_PERMISSION);
			}
		} else
		{
			setWallpaper(pager.getCurrentItem());
		}
	}


}
