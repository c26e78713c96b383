/*
 * Shows a set of bundled asset photos in a swipeable pager, one PhotoViewerFragment per entry of
 * the photo-file string array, with titles and captions taken from parallel arrays. A single
 * captionsVisible flag is pushed into live fragments on scroll, on page selection and on the
 * captions menu toggle, and it is saved across recreation. A wallpaper request runs through
 * checkStoragePermission and then setAsWallpaper, which either streams the asset straight to
 * WallpaperManager or copies it into the public Pictures folder and offers it through an
 * attach-data chooser. Sharing copies the asset into app files and sends a file-provider Uri. A
 * receiver registered in onCreate and removed in onDestroy reports a finished wallpaper change
 * while wallpaperPending is set.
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

public class Gallery18405 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so one helper is shared by every instance of this activity; it is read only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper parentNavigation = new MivorioActivity.ActivityHelper();

	/**
	 * Both adapter and viewPager are assigned in onCreate, and the menu, permission and pager
	 * callbacks dereference them without a null check.
	 */
	PhotoPagerAdapter adapter;
	PhotoViewPager viewPager;

	/**
	 * Assigned 2 in checkStoragePermission, but onRequestPermissionsResult and the direct request
	 * compare against the literal 2, so the two values must stay equal.
	 */
	private int storagePermissionRequestCode;


	/**
	 * Both buttons share one listener, which tells them apart by the button argument it receives;
	 * show() returns at once and the choice arrives later through that listener.
	 */
	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener clickListener)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(rationale).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener);

		android.support.v7.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}



	private Uri saveToPictures(int pageIndex, boolean wallpaper)
	{
		String assetFilePath = getPhotoAssetPath(pageIndex);

		if (assetFilePath == "")
		{
			return null;
		}

		Uri image = Uri.parse(assetFilePath);

		if (image == null)
		{
			return null;
		}

		// The last segment of the asset path is the bare file name, so
		// "Gallery18405/gallery_15/rose.png" gives "rose.png" and the extension ".png".
		String pictureName = image.getLastPathSegment();
		String fileExtension = pictureName.substring(pictureName.lastIndexOf("."));


		File sdCardDirectory;
		// getExternalStoragePublicDirectory exists only from API level 8, so older devices build
		// the same path by hand from the storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			sdCardDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fine Art - Volume 1");
		}
		else
		{
			sdCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Fine Art - Volume 1");
		}

		// mkdirs failure is ignored; a later FileOutputStream on the missing folder then throws
		// and the catch below shows the failure toast. The Uri is still returned, but no file
		// stands behind it, so the media lookup finds nothing and the chooser is not opened.
		if (!sdCardDirectory.exists())
		{
			//noinspection ResultOfMethodCallIgnored
			sdCardDirectory.mkdirs();
		}

		String sdCardPath = sdCardDirectory.getAbsolutePath();



		String baseFileName = "image";
		String extension = ".jpg";
		// For a wallpaper copy the base name becomes "wallpaper" and only the asset's extension is
		// kept, so "rose.png" is stored as wallpaper.png, or wallpaper1.png if that name is taken.
		if (wallpaper)
		{
			baseFileName = "wallpaper";
			if (pictureName != null && !"".equals(pictureName))
			{
				extension = pictureName.substring(pictureName.lastIndexOf("."));
			}
		}
		else
		{
			if (pictureName != null && !"".equals(pictureName))
			{
				baseFileName = pictureName;
				extension = fileExtension;
			}
		}

		Uri storedImage = null;

		String suggestedFileName = null;

		// Use the first file name that's not taken
		if (sdCardPath != null)
		{
			suggestedFileName = uniqueFileName(sdCardPath, baseFileName, extension);
		}

		if (suggestedFileName != null)
		{
			storedImage = Uri.parse(suggestedFileName);
		}

		File storedImageFile = null;
		if (storedImage != null)
		{
			storedImageFile = new File(storedImage.getPath());
		}

		// Copy the asset into the file;
		if (storedImageFile != null)
		{
			try
			{
				// openFd works only on assets stored uncompressed in the package; for a compressed
				// asset it throws an IOException, which lands in the catch below.
				AssetFileDescriptor fd = getResources().getAssets().openFd(assetFilePath);
				copyAssetToFile(fd, storedImageFile);

				// The scan broadcast lets the media store index the new file, which the later
				// lookup in findOrInsertMediaUri depends on.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, storedImage);
				sendBroadcast(mediaScanIntent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Removes any partly written file so that it does not keep the name taken for the
				// next unique-name search.
				storedImageFile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}

		return storedImage;
	}

	/**
	 * Returns a content Uri for the image. It looks up the row whose DATA column equals the
	 * absolute path and builds the Uri from its _ID; an _ID of 42 gives the images content Uri
	 * with "/42" appended. If no row exists but the file does, it inserts a row and returns the
	 * inserted Uri; otherwise it returns null.
	 */
	private static Uri findOrInsertMediaUri(Context context, File image)
	{
		String path = image.getAbsolutePath();

		// Find the file in the database
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		String selection = MediaStore.Images.Media.DATA + "=? ";
		String[] selectionArgs = new String[] { path };
		String sortOrder = null;

		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

		// If we found the file in the media store db, we can just return the Uri
		if (c != null && c.moveToFirst())
		{
			int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
			c.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		// Covers a query that returned an empty cursor, so the cursor is closed on both paths.
		if (c != null)
		{
			c.close();
		}

		// The scan broadcast is asynchronous and may not have added the row yet, so a file that
		// exists gets a row inserted here instead.
		if (image.exists())
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);

			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		return null;
	}


	private static String uniqueFileName(String basePath, String baseName, String extension)
	{
		int serial = 0;
		String fileName = baseName + extension;

		File image = new File(basePath, fileName);
		while (image.exists())
		{
			++serial;
			fileName = baseName + serial + extension;
			image = new File(basePath, fileName);
		}

		return "file://" + basePath + File.separator + fileName;
	}


	// Shows a toast once a requested wallpaper change has completed.
	final class WallpaperChangeReceiver extends BroadcastReceiver
	{

		/**
		 * ACTION_WALLPAPER_CHANGED fires for every wallpaper change on the device, so the pending
		 * flag limits the toast to changes this activity started, and clearing it gives one toast
		 * per request.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * A single instance is kept so that the object registered in onCreate is the same one
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();


	/**
	 * When the storage permission is already granted, the current page is set as wallpaper at
	 * once. Otherwise the permission is requested, after a rationale dialog when the platform asks
	 * for one, and onRequestPermissionsResult continues the work once it is granted.
	 */
	private void checkStoragePermission()
	{
		// The request code used in ActivityCompat.requestPermissions()
		// and returned in the Activity's onRequestPermissionsResult()
		storagePermissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(Gallery18405.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery18405.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						// Cancel falls through with no request, so the wallpaper action simply
						// ends there.
						if (button == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Gallery18405.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									storagePermissionRequestCode);
						}
					}
				};


				showPermissionRationale(getString(R.string.file_save_permission_request), clickListener);
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(Gallery18405.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}

	}


	int currentIndex = -1;
	/**
	 * Only when this is set does onCreate read the starting page from the intent's
	 * "index_position" extra.
	 */
	private boolean hasIndexPosition = false; // true if the starting page is taken from the intent

	private boolean wallpaperEnabled = false; // true if Set as Wallpaper is enabled
	private boolean shareEnabled = false; // true if Share is enabled

	private boolean captionsDefault = true; // true if Captions are shown by default

	/**
	 * Starts from the default; onCreate and onRestoreInstanceState overwrite it from saved state
	 * when the activity is recreated.
	 */
	private boolean captionsVisible = captionsDefault;

	private PhotoSettings photoSettings = null;

	/**
	 * Set just before a direct setStream call, cleared by the receiver on success or by the catch
	 * on failure.
	 */
	private boolean wallpaperPending = false; // If true, await notification that wallpaper set event is completed


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery18405_activity_title);

		// The key "CaptionState" must match the key written in onSaveInstanceState; a bundle
		// without it falls back to true.
		captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);


		photoSettings = PhotoSettings.getInstance(this);


		// Register a receiver to respond to user changing the wallpaper.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The registration is paired with the unregisterReceiver call in onDestroy; removing
		// either side breaks that pairing.
		this.registerReceiver(wallpaperChangedReceiver, intentFilter);


		adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		viewPager = (PhotoViewPager)findViewById(R.id.pager);

		// Compute the margin between screens.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

		viewPager.setPageMargin(margin);

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		if (hasIndexPosition)
		{
			// Start at the position passed in the intent, if any.
			Bundle args = getIntent().getExtras();

			int index = -1;
			if (args != null)
			{
				// A value of -1, whether explicit or from a missing extra, means no starting page,
				// and the pager then stays on page 0.
				index = args.getInt("index_position", -1);
			}
			if (index != -1)
			{
				// Passing false jumps straight to the page without a smooth-scroll animation.
				viewPager.setCurrentItem(index, false);
			}
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, adLayout, AdConfig.AdUnits.CONTENT);

	}


	/**
	 * The action is carried by the group id, 1 for wallpaper and 3 for share, because every item
	 * here uses item id 0.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}


	/**
	 * Dispatches on the group id set in onCreateContextMenu; unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = false;

		int pageIndex = viewPager.getCurrentItem();
		if (pageIndex != -1)
		{
			switch (item.getGroupId())
			{
				case 1: // Set as wallpaper
					if (wallpaperEnabled)
					{
						// Goes through the permission check first, because the wallpaper route may
						// write into public storage.
						checkStoragePermission();
					}
					handled = true;
					break;
				case 2: // Save
					handled = true;
					break;
				case 3: // Share
					if (shareEnabled)
					{
						Intent shareChooser = createShareChooser(pageIndex);
						if (shareChooser != null)
						{
							startActivity(shareChooser);
						}
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}


	@Override
	public void onDestroy()
	{
		// Unregisters the receiver registered in onCreate; the activity must not call this a
		// second time.
		super.onDestroy();
		// Unregister receiver
		this.unregisterReceiver(wallpaperChangedReceiver);
	}


	/**
	 * Inflates the menu resource, then drops the captions item when captions are off by default
	 * and the wallpaper item when wallpaper is disabled. Share is added in code with id
	 * R.id.share, which onOptionsItemSelected routes to the share chooser.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Add the Share menu item if needed.
		if (shareEnabled)
		{
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				break;
			case R.id.captions:
			{
				// Toggle default captions setting.
				captionsVisible = !captionsVisible;
				// Only the current page is animated; updatePageState also creates that page's
				// fragment if the adapter does not hold it.
				int currentItem = viewPager.getCurrentItem();
				updatePageState(currentItem, captionsVisible, true);
				// The current page animates the change, while the other live pages switch at once;
				// pages not currently held by the adapter pick up captionsVisible when
				// getItem builds them.
				for (int i = 0; i < adapter.getCount(); i++)
				{
					// A position with no entry or a cleared weak reference yields null and is
					// skipped.
					WeakReference<Fragment> fragmentRef = adapter.fragments.get(i);
					PhotoViewerFragment fragment = (PhotoViewerFragment)(fragmentRef != null ? fragmentRef.get() : null);
					if ((i != currentItem) && (fragment != null))
					{
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
			}
			break;
			case R.id.share:
				Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
				if (shareChooser != null)
				{
					startActivity(shareChooser);
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}


	/**
	 * Ignores positions outside 0..getCount()-1. instantiateItem returns the fragment already held
	 * for that position or builds one, and in both cases records it in the adapter's fragments
	 * map.
	 */
	private void updatePageState(int pageIndex, boolean captionsVisible, boolean animate)
	{
		if ((pageIndex >= 0) && (pageIndex < adapter.getCount()))
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(viewPager, pageIndex);
			if (fragment != null)
			{
				fragment.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}


	@Override public void onStart()
	{
		super.onStart();
	}


	@Override public void onResume()
	{
		super.onResume();
	}


	@Override public void onPause()
	{
		super.onPause();
	}


	@Override public void onStop()
	{
		super.onStop();
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * During a drag the pages at position and position+1 can both be visible, so both get the
	 * current caption state; on the last page the +1 index fails the range check in
	 * updatePageState.
	 */
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { updatePageState(position, captionsVisible, false); updatePageState(position + 1, captionsVisible, false); }

	@Override public void onPageScrollStateChanged(int state)
	{
	}

	@Override public void onPageSelected(int position)
	{
		// Clears the pager's currentView when a new page is selected, before that page's captions
		// are updated.
		viewPager.currentView = null;
		// Applies the caption state without animation, since the page has already come into view.
		updatePageState(position, captionsVisible, false);
	}


	/**
	 * Supplies the photo_main layout, which must contain the pager and contentAdLayout views that
	 * onCreate looks up by id.
	 */
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}


	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery18405_activity_title);
	}


	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}


	@Override
	protected int getDetailOverridesResId()
	{
		int detailOverridesResId = super.getDetailOverridesResId();
		// Maps each unpinned detail style to its pinned counterpart; any other style id is
		// returned unchanged.
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverridesResId;
	}


	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}


	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}


	@Override
	protected boolean isParentReachable()
	{
		// The "material" argument is passed through to the shared helper unchanged.
		return parentNavigation.isParentReachable(this, "material");
	}


	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}


	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Loads the content ad into the same layout that onCreate uses.
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, adLayout, AdConfig.AdUnits.CONTENT);
	}


	/**
	 * Other request codes go to the superclass. An interrupted request can deliver an empty
	 * results array, which the length check turns into a no-op, and a denied permission also ends
	 * the request with nothing done.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode != 2)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}


	/**
	 * Maps a page index to an asset path, for example entry "x.jpg" to
	 * "Gallery18405/gallery_15/x.jpg". An out-of-range index or an empty entry returns "".
	 */
	private String getPhotoAssetPath(int position)
	{
		String assetFilePath = "";

		String[] photoFiles = getResources().getStringArray(R.array.Gallery18405_photo_files);
		if (position >= 0 && position < photoFiles.length)
		{
			if (photoFiles[position] != "")
			{
				assetFilePath = "Gallery18405/gallery_15/" + photoFiles[position];
			}
		}
		return assetFilePath;
	}


	private void setAsWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			// The direct WallpaperManager route is taken only below Gingerbread and when the
			// helper reports no set-as intent support; every other case goes through setPictureAs
			// and a chooser.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!ActivityFallbackHelper.isSetAsIntentSupported()))
			{
				// Before Gingerbread and without the fallback helper, set the wallpaper directly.
				String assetFilePath = getPhotoAssetPath(position);
				if (assetFilePath != "")
				{
					WallpaperManager wm = WallpaperManager.getInstance(this);
					try
					{
						// The flag is set before setStream so that the wallpaper-changed broadcast
						// triggered by the call finds it already true.
						wallpaperPending = true;

						Resources res = getResources();
						// Try-with-resources closes the asset stream even when setStream throws.
						try (InputStream is = res.getAssets().open(assetFilePath))
						{
							wm.setStream(is);
						}

						getActivityTitleForAnalytics();
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetFilePath);
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						wallpaperPending = false;

						Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else
			{
				setPictureAs(position);
			}
		}
	}

	/**
	 * Saves the asset to public Pictures, resolves its media-store content Uri and offers it to
	 * apps that accept ACTION_ATTACH_DATA. If no app can handle the chooser, the code starts the
	 * helper's fallback activity when one exists, and otherwise sets the wallpaper directly.
	 */
	private void setPictureAs(int position)
	{
		if (wallpaperEnabled)
		{
			String assetFilePath = getPhotoAssetPath(position);
			if (assetFilePath != "")
			{
				// Save the picture to a file in the Pictures directory
				Uri toSetAs = saveToPictures(position, wallpaperEnabled);

				File toSetFile = new File(toSetAs.getPath());
				// The chooser is given a media-store content Uri instead of the file Uri, and the
				// grant flags let the chosen app read it.
				toSetAs = findOrInsertMediaUri(this, toSetFile);
				if (toSetAs != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(toSetAs, "image/*");

					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser's target open in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					boolean survived = true;
					try
					{
						AnalyticsTracker.trackEvent("Photo", "Set picture as", assetFilePath);
						AnalyticsTracker.trackEvent("Photo", "Set picture as");

						startActivity(chooser);
					}
					catch (ActivityNotFoundException e)
					{
						// Marks the chooser as failed so the direct WallpaperManager route below
						// runs when the helper has no fallback activity.
						survived = false;
						if (ActivityFallbackHelper.hasFallbackActivity())
						{
							ActivityFallbackHelper.startFallbackActivity(this);
							return;
						}
					}

					if (!survived)
					{
						try
						{
							// Activity not found. Use the fallback code.
							if (assetFilePath != "")
							{
								WallpaperManager wm = WallpaperManager.getInstance(this);
								try
								{
									wallpaperPending = true;

									Resources res = getResources();
									try (InputStream is = res.getAssets().open(assetFilePath))
									{
										wm.setStream(is);
									}

									getActivityTitleForAnalytics();
									AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetFilePath);
									AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
								}
								catch (IOException e)
								{
									wallpaperPending = false;

									Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
									toast.show();
								}
							}
						}
						catch (NullPointerException fallbackUnsuccessful)
						{
							// No fallback activity; end quietly
						}
					}
				}
			}
		}
	}


	/**
	 * Builds an ACTION_SEND intent for the page's asset. The asset is copied into the app's files
	 * directory under a millisecond-clock name that keeps the asset's extension, such as
	 * 123456789.jpg, and is then exposed through a file-provider content Uri with read permission
	 * granted. Any failure returns null.
	 */
	private Intent buildShareIntent(int position)
	{
		Intent sendIntent = null;
		if (shareEnabled)
		{
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			String assetFilePath = getPhotoAssetPath(position);
			if (assetFilePath != "")
			{
				String fileExtension = assetFilePath.substring(assetFilePath.lastIndexOf("."));
				String newFileName = System.currentTimeMillis() + fileExtension;

				// Copy the asset to a new file in app storage so it can be shared
				// through the file provider
				File file = new File(getFilesDir(), newFileName);
				try
				{
					// Copies in 1024-byte chunks until read returns a value of 0 or less, which
					// covers the -1 end-of-stream result.
					byte[] buffer = new byte[1024];
					int read;
					try (InputStream inputStream = getAssets().open(assetFilePath);
						 FileOutputStream output = new FileOutputStream(file))
					{
						while ((read = inputStream.read(buffer, 0, buffer.length)) > 0)
						{
							output.write(buffer, 0, read);
						}
					}

					Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				}
				catch (Exception e)
				{
					// A failed copy or Uri lookup gives null, so callers start no activity.
					sendIntent = null;
				}
			}
			else
			{
				// No asset for this position
				sendIntent = null;
			}
		}
		return sendIntent;
	}


	/**
	 * Wraps the send intent in a chooser titled with share_using; it returns null when sharing is
	 * off or the send intent could not be built.
	 */
	private Intent createShareChooser(int position)
	{
		Intent shareChooserIntent = null;
		if (shareEnabled)
		{
			Intent sendIntent = buildShareIntent(position);
			if (sendIntent != null)
			{
				String shareCaption = getString(R.string.share_using);
				if (sendIntent != null)
				{
					shareChooserIntent = Intent.createChooser(sendIntent, shareCaption);
				}
			}
		}
		return shareChooserIntent;
	}

	// Save and restore state
	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			// This key must match the reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Reads the same value onCreate already restored, so both paths agree on the caption
			// state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Copies the descriptor's stream into the file through 8 KB buffered streams and closes both
	 * streams in finally. Each IOException is printed and rethrown, and the caller then deletes
	 * the output file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			int read;

			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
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
	 * Keeps weak references to the fragments it instantiates, keyed by position, so the activity
	 * can reach live pages without holding them; the state adapter itself destroys off-screen
	 * fragments and keeps their saved state.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}


		@Override
		public int getCount()
		{
			// The page count comes from the files array alone, while getItem indexes the titles
			// and captions arrays at the same position, so both must be at least as long.
			return getResources().getStringArray(R.array.Gallery18405_photo_files).length;
		}


		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			Resources resources = getResources();
			if ((resources != null))
			{
				String[] files = resources.getStringArray(R.array.Gallery18405_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery18405_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery18405_photo_captions);

				if ((files != null) && (titles != null) && (captions != null))
				{
					// The caption flag is copied in at creation, so a page rebuilt after a toggle
					// starts with the current value.
					fragment = PhotoViewerFragment.newInstance("Gallery18405/gallery_15/" + files[position], titles[position], captions[position], captionsVisible, photoSettings);
				}
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// The entry stays in the map with a cleared reference, which readers see as null.
			WeakReference<Fragment> fragmentRef = this.fragments.get(position);
			if (fragmentRef != null)
			{
				fragmentRef.clear();
			}
		}

		@Override public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already held or a new one from getItem; the cast
			// assumes that every page is a PhotoViewerFragment.
			Object fragment = super.instantiateItem(container, position);

			if (fragment != null)
			{
				PhotoViewerFragment pvFragment = (PhotoViewerFragment)fragment;
				WeakReference<Fragment> fragmentRef = this.fragments.get(position);
				if (fragmentRef != null)
				{
					fragmentRef.clear();
				}
				this.fragments.put(position, new WeakReference<Fragment>(pvFragment));
			}

			return fragment;
		}
	}
}
