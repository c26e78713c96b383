/*
 * Shows a swipeable gallery of photos bundled as assets, whose file names, titles and captions
 * come from three parallel string arrays read by position. PhotoPagerAdapter builds one
 * PhotoViewerFragment per position and keeps weak references to the live ones, so that caption
 * visibility can be pushed to them when the user toggles captions or changes page. Sharing copies
 * the asset into private storage and hands a provider URI to a chooser. Setting a wallpaper first
 * passes a storage permission check, then either streams the asset to WallpaperManager or saves a
 * public copy, registers it with MediaStore and offers an attach-data chooser. wallpaperPending
 * links the direct wallpaper path to the broadcast receiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mivorio.dev260217.app246650;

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
import android.view.MenuInflater;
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

public class Gallery18409 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Shared by all instances; only used to ask whether the "material" theme is enabled when
	 * deciding if the parent screen is reachable.
	 */
	private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	/**
	 * Initialised to -1, meaning no page is pending; the value is not read anywhere else in this
	 * class.
	 */
	int pendingIndex = -1;
	
	/**
	 * The feature flags below gate the start-index extra, the wallpaper actions and sharing; every
	 * menu entry and action path checks them again before doing any work.
	 */
	private boolean openAtIndex = false;
	private boolean canSetWallpaper = false;
	private boolean canShare = false;
	private boolean captionsDefault = true;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set to true just before a stream is handed to WallpaperManager, and cleared on failure or
	 * once the change broadcast arrives, so that unrelated wallpaper changes show no toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Seeded from captionsDefault, then overwritten from the saved "CaptionState" bundle value in
	 * onCreate and onRestoreInstanceState.
	 */
	private boolean captionsShown = captionsDefault;
	private PhotoSettings photoSettings = null;
	/**
	 * Holds the request code used by the rationale dialog's listener; ensureStoragePermission
	 * always sets it to 2, which matches the case handled in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;
	
	/**
	 * Receives ACTION_WALLPAPER_CHANGED for as long as the activity exists, but only reports
	 * success when this activity started the change itself.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Maps a page position to the fragment last created for it; weak references let fragments
		 * discarded by the pager be collected, so a lookup can return a cleared reference.
		 */
		Map<Integer, WeakReference<Fragment>> photoFragments = new HashMap<Integer, WeakReference<Fragment>>();
		
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
    		// Re-reads the file array on every call, so the page count always equals the number of
    		// file entries; the title and caption arrays must be at least as long, or getItem
    		// fails on the last pages.
    		return getResources().getStringArray(R.array.Gallery18409_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment = null;
			Resources res = getResources();
			if (res != null) {
    		String[] fileAttr = res.getStringArray(R.array.Gallery18409_photo_files);
    		String[] titleAttr = res.getStringArray(R.array.Gallery18409_photo_titles);
    		String[] captionAttr = res.getStringArray(R.array.Gallery18409_photo_captions);
    		if (fileAttr != null && titleAttr != null && captionAttr != null ) {
    			// Asset paths are relative to the assets root, so an entry "a.jpg" opens as
    			// "Gallery18409/gallery_23/a.jpg"; getPhotoPath builds the same prefix and both
    			// must stay in sync.
    			String uri = "Gallery18409/gallery_23/" + fileAttr[position];
    			String title = titleAttr[position];
    			String caption = captionAttr[position];
    			// The current captionsShown value is baked into each newly created fragment, so
    			// pages built after a toggle start in the right state.
    			fragment = PhotoViewerFragment.newInstance(uri, title, caption, captionsShown, photoSettings);
    		}
			}

            return fragment;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or creates
            // one; the old weak reference is cleared and replaced so the map tracks whichever
            // instance is current.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
            	PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = photoFragments.get(position);
                if (ref != null) {
                    ref.clear();
                }
                photoFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
			// Only clears the reference and leaves the map entry in place, so lookups must still
			// null-check what get() returns.
			super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = photoFragments.get(position);
            if (ref != null) {
                ref.clear();
            }
		}
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery18409_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned counterpart and passes any other style
		// through unchanged.
		int themeResId = super.getDetailOverridesResId();
		if (themeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			themeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (themeResId == R.style.DetailOverrides_UnpinnedNoImage) {
			themeResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return themeResId;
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
		return themeHelper.isParentReachable(this, "material");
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
	public boolean onContextItemSelected(final MenuItem item) {
		// Group ids match those assigned in onCreateContextMenu: 1 for wallpaper and 3 for share;
		// group 2 is consumed without doing anything.
		int index = viewPager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1: // Set as Wallpaper
					if (canSetWallpaper) {
						// Wallpaper goes through the permission check first, because the later
						// steps may write a copy to shared external storage.
						ensureStoragePermission();
					}
					break;
				case 2:
					break;
				case 3: // Share photo    
					if (canShare) {
						Intent shareIntent = createShareChooser(index);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery18409_activity_title);
		
		// Reset first so that a fresh start, without a saved bundle, always begins from the
		// default.
		captionsShown = captionsDefault;

		if (savedInstanceState != null) {
			// Falls back to true if the key is missing from the saved state.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		photoSettings = PhotoSettings.getInstance(this);
		
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp converted to pixels for the current screen; at a density of 2.0 this gives a 32 px
		// gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (openAtIndex) {
			int startIndex = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A missing extra yields -1, which leaves the pager on its first page.
				startIndex = extras.getInt("index_position", -1);
			}
			
			if (startIndex != -1) {
				viewPager.setCurrentItem(startIndex, false);
			}
		}
		
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (canSetWallpaper) {
			// menu.add arguments are group id, item id, order and title; only the group id is used
			// later to tell the entries apart.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			// The captions toggle is offered only when captions are on by default, and the
			// wallpaper entry only when wallpapers are enabled.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (canShare) {
			// The share item is added in code rather than inflated, so its id R.id.share is what
			// routes the tap to onOptionsItemSelected.
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share); 
			if (shareMenuItem != null) {
	            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		        if (shareMenuItem != null) {
	        		shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		        	shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
		        }
		    }
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
			case R.id.share:
				Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			case R.id.set_as_wallpaper:
				ensureStoragePermission();
				return true;
			case R.id.captions:
				// The visible page is updated with animate set to true; every other page the
				// adapter still holds is updated without animating, and pages already collected
				// pick up the new value in getItem.
				captionsShown = !captionsShown;
				int currentPage = viewPager.getCurrentItem();
				updateFragmentCaptions(currentPage, captionsShown, true);
				for (int index = 0; index < pagerAdapter.getCount(); ++index) {
					if (index != currentPage) {
						PhotoViewerFragment fragment = 
							(PhotoViewerFragment) (pagerAdapter.photoFragments.containsKey(index) ? pagerAdapter.photoFragments.get(index).get() : null);
						if (fragment != null) {
							fragment.setCaptionsVisible(captionsShown, false);
						}
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		// Make sure it's our storage permission request
		switch(requestCode) {
		case 2:
			// An empty grantResults array, as when the request is interrupted, is treated like a
			// denial and does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(viewPager.getCurrentItem());
			}
			
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the same key that onSaveInstanceState writes, before the superclass
			// restores the fragments.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override    
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("CaptionState", captionsShown);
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

	private void ensureStoragePermission() {
		// Must be set before the dialog listener runs, because the listener reads this field when
		// it requests the permission.
		permissionRequestCode = 2;
		int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
			// When the platform reports that an explanation should be shown, the request is
			// deferred until the user presses the dialog's positive button; other buttons leave
			// the request unsent.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialog, final int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery18409.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
							break;
						}
					}
				};
				showRationaleDialog(message, listener); 
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			// With the permission already held, the wallpaper flow runs at once on the page
			// currently shown.
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
	
	private void showRationaleDialog(String message, DialogInterface.OnClickListener onClickListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
	}
	
	private Intent buildShareIntent(final int currentItem) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (canShare) {
        	shareIntent.setType("image/*");

    		String fileUri = getPhotoPath(currentItem);
    		if (fileUri != "") {
				// Keeps the source extension, so "photo.png" becomes a file named from the current
				// time in milliseconds followed by ".png" inside getFilesDir(); the timestamp
				// keeps repeated shares from colliding.
				String oFileExtension = fileUri.substring(fileUri.lastIndexOf("."));
				String tempFileName = "" + System.currentTimeMillis() + oFileExtension;
				File tempFile = new File(getFilesDir(), tempFileName); 
		        try {
			        int size = 0;
		              byte[] buffer = new byte[1024];
		        
		              try (InputStream oInputStream = getAssets().open(fileUri);
		                     FileOutputStream oFileOutputStream  = new FileOutputStream(tempFile)) {
		                     while ((size = oInputStream.read(buffer, 0, 1024)) > 0) {
		                            oFileOutputStream.write(buffer, 0, size);
		                     }
		              }
		              // The authority is the package name plus ".provider"; it must match a
		              // provider declared for this app, or getUriForFile throws and the method
		              // returns null.
		              Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
			          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			          return shareIntent;
		        } catch (Exception e) {
		        	return null;
		        }
    		}
        }

        return null;
	}
	
	private Intent createShareChooser(final int position) {
		if (canShare) {
			Intent shareIntent = buildShareIntent(position);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}
	
	private String getPhotoPath(int index) {
		Resources res = getResources();
		String[] fileAttr = res.getStringArray(R.array.Gallery18409_photo_files);
		// Out-of-range indexes return the empty string, and every caller checks for that value
		// before opening an asset.
		if (index >= 0 && index < fileAttr.length && fileAttr[index] != "") {
			return "Gallery18409/gallery_23/" + fileAttr[index];
		}
		return "";
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes captions on the page at position and on the one after it;
        // updateFragmentCaptions ignores indexes past the last page.
        updateFragmentCaptions(position, captionsShown, false);
        updateFragmentCaptions(position+1, captionsShown, false);
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.currentView = null;
        updateFragmentCaptions(position, captionsShown, false);
	}

	private void setAsWallpaper(int index) {
		if (canSetWallpaper) {
			// Only on API levels below Gingerbread, and when no chooser is preferred, is the asset
			// streamed straight into WallpaperManager; all other cases go through setPictureAs and
			// a system chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ActivityFallbackHelper.isSetAsIntentSupported()) {
				String fileUri = getPhotoPath(index);
				if (fileUri != "") {
					try {
						// Set before the stream is applied so the broadcast that follows can be
						// matched by the receiver.
						wallpaperPending = true;
						try (InputStream oInputStream = getResources().getAssets().open(fileUri)) {
							WallpaperManager wm = WallpaperManager.getInstance(this);
							wm.setStream(oInputStream);
						}
						getActivityTitleForAnalytics();
		                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", fileUri);
		                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery18409.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setPictureAs(index);
			}
		}
	}

	private void setPictureAs(int index) {
		if (canSetWallpaper) {
			// Try to start wallpaper or "set as" activities using files
			String fileUri = getPhotoPath(index);
			if (fileUri != "") {
				Uri uri = saveToPictures(index, canSetWallpaper);
				uri = findOrInsertMediaUri(this, new File(uri.getPath()));
				
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chosen app start in its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                getActivityTitleForAnalytics();
	                AnalyticsTracker.trackEvent("Photo", "Set picture as", fileUri);
	                AnalyticsTracker.trackEvent("Photo", "Set picture as");
					try {
						startActivity(chooserIntent);
						return;				
					} catch (ActivityNotFoundException e) {
						// If no app handles ACTION_ATTACH_DATA, the optional fallback screen is
						// shown first; only without one does the code set the wallpaper directly
						// from the asset.
						if (ActivityFallbackHelper.hasFallbackActivity()) {
							ActivityFallbackHelper.startFallbackActivity(Gallery18409.this);
							return;
						}
						try {
							if (fileUri != "") {
								try {
									wallpaperPending = true;
									try (InputStream oInputStream = getResources().getAssets().open(fileUri)) {
										WallpaperManager wm = WallpaperManager.getInstance(this);
										wm.setStream(oInputStream);
									}
									getActivityTitleForAnalytics();
									AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", fileUri);
					                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
								} catch (IOException e1) {
									wallpaperPending = false;
									Toast.makeText(Gallery18409.this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException ee) {
							return;
						}
					}
				}
			}
		}
	}
	
	private Uri saveToPictures(int index, boolean isWallpaper) {
		String sourceUri = getPhotoPath(index);
		if (sourceUri != "") {
			Uri uri = Uri.parse(sourceUri);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				String oFileExtension = fileName.substring(fileName.lastIndexOf("."));
				if (isWallpaper) {
					// For wallpapers only the extension of the source name is kept, so
					// "sunset.png" is saved as "wallpaper.png", or "wallpaper1.png" if that name
					// is taken.
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						oFileExtension = ".jpg";
					} else {
						oFileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						oFileExtension = ".jpg";
					}
				}
				
				File destinationDirectory;
				// API 8 and later use the platform's public Pictures directory; older versions
				// build the same path by hand. Both add the same fixed subfolder.
				if (android.os.Build.VERSION.SDK_INT >= 8) {    
					destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator+"Fine Art - Volume 1");    
				} else {    
					destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1");
				}
				if (!destinationDirectory.exists()) {
					destinationDirectory.mkdirs();
				}
				String destinationPath = destinationDirectory.getAbsolutePath();
				if (destinationPath != null) {
					destinationPath = uniqueFileUri(destinationPath, fileName, oFileExtension);
				}
				Uri destinationUri = null;
				File destinationFile = null;
				if (destinationPath != null) {
					destinationUri = Uri.parse(destinationPath);
					if (destinationUri != null) {
						destinationFile = new File(destinationUri.getPath());
					}
				}
				
				if (destinationFile != null) {
					try {
						// openFd is used to copy the asset; if it fails, the stack trace is
						// printed, the partly written file is deleted and a failure toast is shown.
						// The URI is still returned, but no file stands behind it, so the media
						// lookup finds nothing and the chooser is not opened.
						AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(sourceUri);
						copyAssetToFile(fileDescriptor, destinationFile);
						// Asks the media scanner to index the new file so that it appears in
						// gallery apps.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						destinationFile.delete();
						Toast.makeText(Gallery18409.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
				return destinationUri;
			}
		}
		return null;
	}
	
	private static Uri findOrInsertMediaUri(final Context context, final File file) {
		String absolutePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{absolutePath}, null);
        Uri uri = null;

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // A row with _ID 42 becomes the EXTERNAL_CONTENT_URI with "/42" appended.
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) cursor.close();
        return uri;
	}

	private static String uniqueFileUri(String folder, String fileName, String oFileExtension) {
        String path;
        File file = new File(folder, fileName + oFileExtension);
        int i = 0;
        while (file.exists()) {
            ++i;
            path = fileName + i + oFileExtension;
            file = new File(folder, path);
        }

        // Rebuilds the chosen name from i instead of using path, so that when i is 0 the name has
        // no counter.
        return "file://" + folder + File.separator + fileName + (i == 0 ? oFileExtension : (i + oFileExtension));
	}

	private static void copyAssetToFile(AssetFileDescriptor descriptor, File destination) throws IOException {
		InputStream input = null;
		OutputStream output = null;
	    try {
	    	// Copies in 8 KB chunks until read returns -1, which marks the end of the asset.
	    	byte[] buffer = new byte[8192];
	        input = new BufferedInputStream(descriptor.createInputStream());
	        output = new BufferedOutputStream(new FileOutputStream(destination));
	
	        for (int length ; (length = input.read(buffer)) != -1; ) {
	            output.write(buffer, 0, length);
	        }
	    } catch (IOException e) {
            e.printStackTrace();
            throw e;
	    } finally {
	        // Both streams are closed in finally so that a failed copy releases them; close errors
	        // are printed and rethrown to the caller.
	        try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException e) {
	            e.printStackTrace();
	            throw e;
			}
	    }
	}
	
	private void updateFragmentCaptions(int index, boolean showCaptions, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			// Going through instantiateItem returns the fragment already held for the index, or
			// creates it, so the caption change always reaches a live fragment and the
			// weak-reference map stays current.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index); 
			if (fragment != null) {
				fragment.setCaptionsVisible(showCaptions, animate);
			}
		}
	}
	
	@Override
	protected void setContentView() {
		// Inflates the layout that provides R.id.pager and R.id.contentAdLayout, which onCreate
		// looks up.
		setContentView(R.layout.photo_main);
	}
}
