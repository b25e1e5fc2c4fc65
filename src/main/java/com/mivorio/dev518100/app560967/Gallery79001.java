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

public class Gallery79001 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    // Can use to temporarily disable wallpaper options
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private int permissionRequestCode;

    int selectedIndex = -1;
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
    // set to true to start at a particular photo specified in an intent value 
    // called index_position
    private boolean startAtIndex = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private boolean wallpaperPending = false;
	// state of caption component, true for visible, false for hidden
	private boolean captionState = captionsEnabled;

    /**
     * Helper handed to each photo fragment.
     */
    private CaptionHelper captionHelper = null;

    /**
     * Save the image being viewed to external storage in a shared storage
     * space, under a unique file name in the pictures subfolder.
     * @param currentItem The index of the currently displayed imaage in pagerAdapter
     * @param forWallpaper true to save the image as 'wallpaper.xxx', false to
     *                     save it under its own name
     */
    private Uri saveImage(final int currentItem, final boolean forWallpaper) {
        File insertedFile = null;
        final String photoPath = getPhotoAssetPath(currentItem);
        Uri inputImageUri;
        if (photoPath != "") {
            inputImageUri = Uri.parse(photoPath);
        } else {
            return null;
        }
        if (inputImageUri != null) {
            String fileName;
            String fileExt;
            String inputName = inputImageUri.getLastPathSegment();
            fileExt = inputName.substring(inputName.lastIndexOf("."));
            if (forWallpaper) {
                if (inputName == null || "".equals(inputName)) {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                } else {
                    fileName = "wallpaper";
                    fileExt = inputName.substring(inputName.lastIndexOf("."));
                }
            } else {
                if (inputName == null || "".equals(inputName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                } else {
                    fileName = inputName;
                }
            }

            File imagesFolder;
            // getExternalStoragePublicDirectory exists from API level 8; older releases build the
            // Pictures path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                imagesFolder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "La Coiffures");
            }
            else {
                imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                        + File.separator + "La Coiffures");
            }

            if (!imagesFolder.exists()) {
                imagesFolder.mkdirs();
            }

            String insertedPath = imagesFolder.getAbsolutePath();
            if (insertedPath != null) {
                // find unique filename
                insertedPath = buildUniqueFileUri(insertedPath, fileName, fileExt);

            }
            final Uri saveUri;
            if (insertedPath != null) {
                saveUri = Uri.parse(insertedPath);
                if (saveUri != null) {
                    insertedFile = new File(saveUri.getPath());
                }
            }
            else {
                saveUri = null;
            }
            if (insertedFile != null) try {
                AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                copyAssetToFile(fd, insertedFile);
                // Asks the media scanner to index the new file so it appears in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri));
            } catch (IOException e) {
                e.printStackTrace();
                insertedFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

            // return new uri
            return saveUri;
        }
        return null;
    }

    /**
     * Find the MediaStore Uri for the given File, inserting the file if it
     * is not known yet.
     */
    private static Uri getMediaUri(final Context context, final File file) {
        String filePath = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            c.close();
            return Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));

        }
        if (c != null) {
            c.close();
        }
        if (file.exists()) {
            ContentValues value = new ContentValues();
            value.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
        } else {
            return null;
        }
    }

    /**
     * Generate a unique file name from the given base. Does not guarantee that
     * the generated file is writable. Format for the final file is:
     * 'file://{path}/{fileName}[{count}]{fileExt}'
     * @param path The path to the folder
     * @param fileName The name of the file
     * @param fileExt The file extension
     * @return A file Uri String for the usable file name under {path}
     */
    private static String buildUniqueFileUri(final String path, final String fileName, final String fileExt) {
        String tmpName = fileName + fileExt;
        File tmpFile = new File(path, tmpName);
        int counter = 0;
        // Tries the bare name first, then appends 1, 2, ... with no separator: with wallpaper.jpg
        // and wallpaper1.jpg present, the result is wallpaper2.jpg.
        while (tmpFile.exists()) {
            ++counter;
            tmpName = fileName + counter + fileExt;
            tmpFile = new File(path, tmpName);
        }
        return "file://" + path + File.separator + tmpName;
    }

    /**
     * Set the current on-screen photo as the wallpaper. Requires a permission
     * request on Marshmallow and above.
     */
	private void setWallpaperWithPermission() {
        int currentPosition = viewPager.getCurrentItem();
		// on Marshmallow and above we need to ask for permission at runtime
		// to save a file
        permissionRequestCode = WRITE_FILE_WALLPAPER_REQUEST;
		int checkSelfPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (PackageManager.PERMISSION_GRANTED != checkSelfPermissionResult) {
			// run a permission check and request permissions for write
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery79001.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// do nothing
										break;
									default:
								}
							}
						});
			} else {
				// request the permission immediately
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						WRITE_FILE_WALLPAPER_REQUEST);
			}
		} else {
			// With the permission already granted, the wallpaper is set at once with no request
			// round trip.
			setAsWallpaper(currentPosition);
		}
	}

    /**
     * Update the state of the caption GUI component based on the given state
     * @param start The position of the page to update
     * @param state true to show captions, false to hide them
     * @param animate Whether or not to animate the change
     */
    private void updateFragment(final int start, final boolean state, final boolean animate) {
        // The bounds check lets callers pass position + 1 from the scroll callback without
        // checking for the last page.
        if (start >= 0 && start < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already held for this position or creates one
            // through getItem, so the cast relies on getItem only ever building
            // PhotoViewerFragment pages.
            PhotoViewerFragment page = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, start);
            if (page != null) {
                page.setCaptionVisible(state, animate);
            }
        }
    }



    /**
     * Copy an asset file to a destination file on the file system
     * @param fd FileDescriptor of the asset to copy
     * @param destFile The file on the file system to copy to
     * @throws java.io.IOException
     */
    private static void copyAssetToFile(final AssetFileDescriptor fd, final File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // Copies in 8192-byte blocks until read returns -1 at the end of the asset.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // The input is closed before the output, and a failure while closing is rethrown
                // as well.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener click) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery79001.this);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, click)
				.setNegativeButton(android.R.string.cancel, click).create().show();
	}

    /**
     * Build the intent for "Share.."  and "Send to.." operations
     * @param currentItem The current position of the gallery in the pager
     * @return Intent for Share-type operations
     */
	private Intent buildShareIntent(int currentItem) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            final String photoPath = getPhotoAssetPath(currentItem);

            if (photoPath != "") {
                String fileName;
                String fileExt;
                fileExt = photoPath.substring(photoPath.lastIndexOf("."));
                // The copy is named by the current time in milliseconds plus the asset's
                // extension, so a photo ending in .png becomes <millis>.png in the app's private
                // files folder.
                fileName = System.currentTimeMillis() + fileExt;
                File shareFile = new File(getFilesDir(), fileName);
                try (InputStream is = getAssets().open(photoPath);
                     FileOutputStream fos = new FileOutputStream(shareFile)) {
                    byte[] buffer = new byte[1024];
                    int remaining;
                    do {
                        remaining = is.read(buffer, 0, 1024);
                        if (remaining > 0) {
                            fos.write(buffer, 0, remaining);
                        }
                    } while (remaining > 0);
                    fos.close();
                    is.close();
                    // The private copy is exposed through a content Uri with the package name plus
                    // ".provider" as authority; the read grant below lets the receiving app open
                    // it.
                    Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                           shareFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
	}

    /**
     * Create a new share chooser dialog with the given title
     * @param currentPosition Position of the gallery pager
     * @return Intent for the share chooser
     */
	private Intent createShareChooser(int currentPosition) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(currentPosition);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
		return null;
	}

    /**
     * Gets the path to the image asset.
     *
     * @param position Index of image from list of image indices.
     * @return String containing the path to the image asset.
     */
    private String getPhotoAssetPath(int position) {
        final Resources r = getResources();
        final String[] photos = r.getStringArray(R.array.Gallery79001_photo_files);
        // Returns the asset path for a valid position with a non-empty file entry, and ""
        // otherwise; callers test for "" before using the path.
        if (position>=0 && position < photos.length && !"".equals(photos[position])) {
            return "Gallery79001/gallery_560967_518100_79001/" + photos[position];
        }

        return "";
    }

    /**
     * Set the photo at the given position as the wallpaper, either directly
     * or through a 'Set as' chooser.
     * @param position The position of the gallery pager
     */
	private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // The stream path is used only before Gingerbread and when the device does not prefer
            // the chooser; it needs no saved file.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceHelper.prefersSetAsChooser()) {
                // the wallpaper setting method does not require saving of the file
                final String photoPath = getPhotoAssetPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is set before setStream so that the WALLPAPER_CHANGED broadcast
                        // this call triggers shows the success toast; it is reset on failure so a
                        // later change made elsewhere shows nothing.
                        wallpaperPending = true;
                        InputStream assetInputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try { manager.setStream(assetInputStream); } finally { assetInputStream.close(); }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // launch a set as intent in this context
                launchSetAsChooser(position);
            }
        }
	}

    /**
     * Show a chooser to launch a 'Set as' for wallpaper
     *
     * @param position The current position of the gallery pager
     */
	private void launchSetAsChooser(int position) {
		if (wallpaperEnabled) {
            final String photoPath = getPhotoAssetPath(position);
			if (photoPath != "") {
				// try to launch an attach intent of the saved image
                Uri insertedUri = saveImage(position, wallpaperEnabled);
                // The chooser receives a MediaStore content Uri for the saved copy; no chooser is
                // shown when no such Uri can be found or inserted.
                Uri insertedUri2 = getMediaUri(this, new File(insertedUri.getPath()));
                if (insertedUri2 != null) {
					final Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(insertedUri2, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					final Intent chooserIntent = Intent.createChooser(
							setAsIntent, getString(R.string.set_as_chooser_title));
					// The flags grant the chosen app access to the image Uri; NEW_TASK starts the
					// chooser in its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();

					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// couldn't start the 'set as' activity for some reason
						if (DeviceHelper.hasWallpaperFallback()) {
                            DeviceHelper.openWallpaperFallback(this);
						} else {
                            // set the wallpaper directly instead
                            try {
                                final String ph = getPhotoAssetPath(position);
                                if (ph != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream assetInputStream = getResources().getAssets().open(ph);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try { manager.setStream(assetInputStream); } finally { assetInputStream.close(); }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                            }
                        }
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
	    return "Photo";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery79001_activity_title);
    }

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (state != null) {
			// The same key is read in onCreate and onRestoreInstanceState, falling back to
			// captionsEnabled when absent.
			state.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			captionState = state.getBoolean("CaptionState", captionsEnabled);
		}
		super.onRestoreInstanceState(state);
	}

	private static final int WRITE_FILE_WALLPAPER_REQUEST = 2;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case WRITE_FILE_WALLPAPER_REQUEST: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					setAsWallpaper(viewPager.getCurrentItem());
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Broadcast receiver that shows a confirmation when the wallpaper changes
	 * after this activity has set it.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only wallpaper changes started by this activity are confirmed; the flag is cleared
			// so one change gives one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
            // Group ids 1 and 3 are the values onContextItemSelected switches on, so the two must
            // change together.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
		if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}
	@Override
	protected int getDetailOverridesResId() {
		int resid = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned versions; any other style is
		// returned unchanged.
		if (resid == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resid = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resid == R.style.DetailOverrides_UnpinnedNoImage) {
			resid = R.style.DetailOverrides_PinnedNoImage;
		}
		return resid;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int currentPosition = viewPager.getCurrentItem();
		// With no current page, every item falls through to the default handling.
		switch (currentPosition != -1 ? item.getGroupId() : -1) {
		case 1:
            if (wallpaperEnabled) {
                setWallpaperWithPermission();
            }
            return true;
		case 2:
            break;
		case 3:
            if (shareEnabled) {
                Intent shareIntent = createShareChooser(currentPosition);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            return true;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return Gallery79001.navigationHelper.isParentReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    /** Scroll state changes need no handling. */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Update the fragments on their caption state due to swiping
     * @param position The index of the page being scrolled
     * @param positionOffset The offset proportion of the scroll
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, the page at position and the one after it are both on screen, so both get
        // the current caption state; updateFragment ignores position + 1 past the last page.
        updateFragment(position, captionState, false);
        updateFragment(position + 1, captionState, false);
    }

    /** Hook into the page selection callback for setting caption UI enabled state */
    @Override
    public final void onPageSelected(int position) {
        // set the fragment at the new page position
        viewPager.currentPhotoView = null;
        updateFragment(position, captionState, false);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;
			case R.id.captions:
                captionState = !captionState;
                int currentItem = viewPager.getCurrentItem();
                // Only the visible page animates the change; the other live pages switch without
                // animation below.
                updateFragment(currentItem, captionState, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
                    PhotoViewerFragment frag = null;
                    if (reference != null) {
                        frag = ((PhotoViewerFragment) reference.get());
                    }
                    // Pages whose fragment is gone are skipped here; they pick up captionState
                    // from getItem when the pager recreates them.
                    if (i != currentItem && frag != null) {
                        frag.setCaptionVisible(captionState, false);
                    }
                }
				return true;
			case R.id.share:
				Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
	    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // remove items based on feature flag
        if (menu!= null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
		if (shareEnabled) {
			// The share item is added in code rather than from the menu resource and is always
			// shown as an action.
			final MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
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
		unregisterReceiver(wallpaperReceiver);
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setToolbarTitle(R.string.Gallery79001_activity_title);
		int index = -1;
		if (icicle != null) {
			captionState = icicle.getBoolean("CaptionState", captionsEnabled);
		}
		captionHelper = CaptionHelper.getInstance(this);
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay paired for the
		// lifetime of the activity.
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen, for example 32 px at a density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Runs only when startAtIndex is true; without an index_position extra the pager stays on
		// the first page.
		if (startAtIndex) {
			// get extras from intent
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				viewPager.setCurrentItem(index, false);
			}
		}
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }
	@Override
	public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
	}

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is read from the resource array on every call, so it always matches
            // the files array length.
            final Resources r = getResources();
            final String[] photosList = r.getStringArray(R.array.Gallery79001_photo_files);
            return photosList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // get drawable resources
            final Resources r = getResources();
            Fragment newFragment = null;
            if (r != null) {
                final String[] photoFiles;
                final String[] photoTitles;
                final String[] photoCaptions;
                photoFiles = r.getStringArray(R.array.Gallery79001_photo_files);
                photoTitles = r.getStringArray(R.array.Gallery79001_photo_titles);
                photoCaptions = r.getStringArray(R.array.Gallery79001_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Files, titles and captions are read by the same index, so the titles and
                    // captions arrays must have at least as many entries as the files array, whose
                    // length is the page count.
                    newFragment = PhotoViewerFragment.newInstance(
                            "Gallery79001/gallery_560967_518100_79001/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionState, captionHelper);
                }
            }
            return newFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != null) {
                final PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = pageFragments.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Only a weak reference is kept, so a page the pager has dropped can be collected;
                // any older reference for this position is cleared first so the map holds one live
                // entry per position.
                pageFragments.put(position, new WeakReference<Fragment>(frag));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays after destruction, but its reference is cleared, so lookups for
            // this position see null until the page is instantiated again.
            WeakReference<Fragment> ref = pageFragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }
}
