/*
 * Shows a swipeable photo gallery built from parallel string-array resources of asset file names,
 * titles and captions. It lets the user toggle captions, share the current photo or set it as
 * wallpaper. The pager adapter creates one fragment per asset and keeps weak references to live
 * fragments so caption visibility can be pushed to them; page callbacks and the captions menu item
 * both go through refreshFragment. Sharing copies the asset into private files and exposes it
 * through a file provider. Setting a wallpaper first needs write-storage permission, then either
 * streams the asset to WallpaperManager or saves it under public Pictures, registers it in
 * MediaStore and opens a Set-As chooser; a receiver registered in onCreate and removed in
 * onDestroy confirms wallpaper changes started here.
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

import com.mivorio.dev260217.app246650.AdConfig.AdUnits;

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

public class Gallery18408 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	int selectedIndex = -1;
	/**
	 * When true, onCreate moves the pager to the index_position extra of the starting intent.
	 */
	private boolean jumpToIndexEnabled = false;

	/**
	 * Feature switches read by both menus and by the share and wallpaper paths; when false the
	 * matching menu items are removed or never added, and the action methods return without
	 * acting.
	 */
	private boolean wallpaperEnabled = false; 
	private boolean shareEnabled = false;
	private boolean captionsAvailable = true;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a wallpaper stream is handed to WallpaperManager and cleared on failure or
	 * after the confirmation toast, so only wallpaper changes started here produce a toast.
	 */
	private boolean wallpaperPending = false;
	
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Initialized from captionsAvailable, which is declared above and so already holds its value;
	 * saved and restored under the CaptionState key.
	 */
	private boolean captionsVisible = captionsAvailable;
	/**
	 * Created in onCreate and handed to every page fragment the adapter builds.
	 */
	private PhotoSettings photoSettings = null;
	
	/**
	 * Set to 2 before each request; onRequestPermissionsResult compares against the literal 2, so
	 * both must change together.
	 */
	private int storagePermissionRequestCode;
	
	/**
	 * Registered in onCreate for ACTION_WALLPAPER_CHANGED and turns a pending wallpaper request
	 * into a success toast.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The broadcast arrives for any wallpaper change, so the flag filters out changes this
			// activity did not start.
			if(wallpaperPending)
			{
				Toast
					.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
					.show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	protected void setContentView()
	{
		// Set content view
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static helper with the fixed material key.
		return appHelper.isParentReachable(this, "material");
	}
	
	/**
	 * Pushes the current caption state, without transition, to the page at position and to the
	 * next one; on the last page the second call is dropped by the range check in refreshFragment.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position+1, captionsVisible, false);
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
		
	}
	
	/**
	 * Clears the pager's currentView before refreshing the page at position with the current
	 * caption state.
	 */
	@Override
	public void onPageSelected(int position)
	{
		pager.currentView = null;
		refreshFragment(position, captionsVisible, false);
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() 
	{
		return getString(R.string.Gallery18408_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	@Override	 
	protected boolean isDetailActivity() { return true; } 		 

	/**
	 * Swaps unpinned detail styles for their pinned variants, so UnpinnedNoImage becomes
	 * PinnedNoImage and UnpinnedWithBackgroundImage becomes PinnedWithBackgroundImage; any other
	 * style id is returned unchanged.
	 */
	@Override	 
	protected int getDetailOverridesResId() 
	{ 
		int resId = super.getDetailOverridesResId();
		
		if(resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		else if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		return resId; 
	} 
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() { return true;	} 
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Reads the same CaptionState key as onCreate and defaults to visible when it is
			// absent.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			// Stored after the base state so the caption toggle survives recreation.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	public void onStop()
	{
		// Always call the superclass method first

		super.onStop();
	}

	@Override
	public void onPause()
	{
		// Always call the superclass method first

		super.onPause();
	}

	@Override
	public void onStart()
	{
		// Always call the superclass method first

		super.onStart();
	}

	@Override
	public void onResume()
	{
		// Always call the superclass method first

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery18408_activity_title);
		
		// A saved state wins over the default, so a rotation keeps the user's toggle while a fresh
		// start uses captionsAvailable.
		if(savedInstanceState!=null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		else
		{
			captionsVisible=captionsAvailable;
		}
		
		// Created before the adapter is attached, because getItem passes it to every fragment it
		// builds.
		photoSettings = PhotoSettings.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any wallpaper action can run, so the confirmation broadcast is never
		// missed.
		registerReceiver(wallpaperReceiver, filter);
		
		// Instantiate a ViewPager and a PagerAdapter.

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		this.pager = (PhotoViewPager) findViewById(R.id.pager);
		
		final Resources resources = getResources();

		// Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
		// gives 32 px.
		this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics()));
		
		
		this.pager.setAdapter(pagerAdapter);
		
		// The activity itself receives the page callbacks, which feed refreshFragment.
		this.pager.setOnPageChangeListener(this);
		
		if(jumpToIndexEnabled)
		{
			Intent startingIntent = getIntent();
			
			Bundle bundle = startingIntent.getExtras();
			int index = -1;
			
			if (bundle != null)
			{
				// -1 marks a missing extra, and in that case the pager keeps its first page.
				index = bundle.getInt("index_position", -1);
			}

			if (index != -1)
			{
				this.pager.setCurrentItem(index, false);
			}
		}
		
		// Loads the content ad into contentAdLayout; onDelayedAdLoad repeats this same call.
		AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
			AdUnits.CONTENT);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
			AdUnits.CONTENT);
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	private static ActivityHelper appHelper = new ActivityHelper();
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	/**
	 * Inflates the menu, strips the items for disabled features, and adds a share item pinned to
	 * the action bar when sharing is on.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = this.getMenuInflater();

		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (!captionsAvailable)
			{
				menu.removeItem(R.id.captions);
			}
			
			if(!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if(shareEnabled)
		{
			MenuItem shareMenuItem = menu.add(
					Menu.NONE, 
					R.id.share, 
					Menu.NONE, 
					R.string.options_menu_share);
			
			if(shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if(shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
					
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Items go into group 1 for wallpaper and group 3 for share with item id 0, so
		// onContextItemSelected must dispatch on the group id.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if(wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if(shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The chosen action applies to whichever page is showing when the item is picked.
		int adapterIndex = pager.getCurrentItem();

		if (adapterIndex != -1)
		{
			switch (item.getGroupId())
			{	
				case 1:
					
					if(wallpaperEnabled)
					{
						ensureStoragePermission();
					}
					
					return true;


				// Group 2 is consumed without any action.
				case 2:	
					
					return true;


				case 3:

					if(shareEnabled)
					{
						// The chooser is null when the photo path was empty or copying the asset
						// failed, so it is started only when present.
						Intent chooser = createShareChooser(adapterIndex);
						
						if(chooser!=null)
						{
							startActivity(chooser);
						}
					}
					
					return true;


				default:
					break;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		
			
			// Wallpaper starts with the permission check, and the wallpaper itself is set from
			// there or from onRequestPermissionsResult.
			case R.id.set_as_wallpaper:
				
				ensureStoragePermission();

				return true;

			case R.id.share:

				Intent chooser = createShareChooser(this.pager.getCurrentItem());
				if(chooser!=null)
				{
					startActivity(chooser);
				}
				return true;

			case R.id.captions:

				// Flips the shared flag, animates the change on the visible page, then applies it
				// without transition to every other fragment the adapter still holds.
				captionsVisible = !captionsVisible;

				int selectedIndex = this.pager.getCurrentItem();
				refreshFragment(selectedIndex, captionsVisible, true);

				for(int i = 0; i<pagerAdapter.getCount(); ++i)
				{
					Fragment cachedFragment = null;
					// References are cleared in destroyItem and can be collected at any time, so
					// missing or empty entries are skipped.
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					if(fragmentRef != null)
					{
						cachedFragment = fragmentRef.get();
					}

					PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
					if(i != selectedIndex && fragment != null)
					{
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Callers pass a single listener for the dialog; the rationale listener in
	 * ensureStoragePermission acts only on BUTTON_POSITIVE.
	 */
	private void showMessageDialog(String message,
			DialogInterface.OnClickListener onClickListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, onClickListener)
			.setNegativeButton(android.R.string.cancel, onClickListener)
			.create()
			.show();
	}
	
	/**
	 * Sets the current page as wallpaper at once when write-storage permission is held. Otherwise
	 * it requests the permission, first showing a rationale dialog when the platform asks for one,
	 * and a grant continues in onRequestPermissionsResult.
	 */
	private void ensureStoragePermission()
	{
		storagePermissionRequestCode=2;
		
		if (ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED)
		{	
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				 showMessageDialog(
						 getString(R.string.file_save_permission_request),
						 new DialogInterface.OnClickListener()
					     {
				            public void onClick(DialogInterface dialog, int which)
				            {
				                if (which == DialogInterface.BUTTON_POSITIVE)
				                {
				                	ActivityCompat.requestPermissions(
				        					Gallery18408.this,
				        					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				        					storagePermissionRequestCode);
				                }
				            }
					     });
				 
				 // The request is made from the dialog's positive button, so it must not also be
				 // made below.
				 return;
			}
			
			
			ActivityCompat.requestPermissions(
					this,
					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					storagePermissionRequestCode);
		}
		
		else
		{
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	/**
	 * Only a grant in the first result continues to setAsWallpaper, using the page that is current
	 * at that moment; a denial or an empty result does nothing, and other request codes go to the
	 * base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		if (requestCode == 2)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsWallpaper(pager.getCurrentItem());
			}
			
			return;
		}
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Maps a page index to its asset path under Gallery18408/gallery_21. Indexes outside the file
	 * array yield an empty string, which every caller treats as no photo; with three files, index
	 * 3 returns empty.
	 */
	private String getPhotoPath(int photoIndex)
	{
		String path = "";

		Resources resources = getResources();
		String photoFileNames[] = resources.getStringArray(R.array.Gallery18408_photo_files);

		if(photoIndex >= 0 && photoIndex < photoFileNames.length &&
			photoFileNames[photoIndex] != "")
		{
			path = "Gallery18408/gallery_21/" + photoFileNames[photoIndex];
		}

		return path;
	}
	
	/**
	 * Copies the asset into the app's private files directory and returns an ACTION_SEND intent
	 * carrying a file-provider URI, with read permission granted to the receiver. Returns null
	 * when sharing is off, the path is empty or any exception occurs during the copy.
	 */
	private Intent createShareIntent(int photoIndex)
	{
		Intent shareIntent = null;
		
		if(shareEnabled == true) 
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			
			shareIntent.setType("image/*");

			String filename = getPhotoPath(photoIndex);

			if(filename != "")
			{	
				// A path ending in sunset.png gives .png, so the copy is named with the current
				// millisecond count followed by .png, which keeps repeated shares from overwriting
				// each other.
				String extension = filename.substring(filename.lastIndexOf("."));
				
				String outputFilePath = System.currentTimeMillis() + extension;

				File outputFile = new File(getFilesDir(), outputFilePath);

				try
				{
					int length = 0;
					
					byte [] data = new byte[1024];

					try (InputStream input = getAssets().open(filename);
						FileOutputStream output = new FileOutputStream(outputFile))
					{
						while ((length = input.read(data, 0, data.length)) > 0)
						{
							output.write(data, 0, length);
						}
					}
					
					// The authority is the package name plus .provider, which has to match the
					// provider the app declares.
					Uri finalUri = FileProviderWrapper.getUriForFile(
							getApplicationContext(),
							getPackageName() + ".provider",
							outputFile);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, finalUri);
				}

				catch (Exception e1)
				{
					shareIntent = null;
				}
			}

			else
			{
				shareIntent = null;
			}
		}
		
		return shareIntent;
	}
	
	/**
	 * Wraps the share intent in a system chooser titled share_using; returns null whenever
	 * createShareIntent does.
	 */
	private Intent createShareChooser(int photoIndex)
	{
		Intent chooserIntent = null;

		if (shareEnabled)
		{
			Intent shareIntent = createShareIntent(photoIndex);
			
			if(shareIntent != null)
			{
				String shareText = getString(R.string.share_using);

				chooserIntent = Intent.createChooser(shareIntent, shareText);
			}
		}
		
		return chooserIntent;
	}
	
	/**
	 * On API levels below 9 with no Set-As facility, streams the asset straight to
	 * WallpaperManager; in every other case it hands off to setPhotoAs.
	 */
	private void setAsWallpaper(int position)
	{
		if(wallpaperEnabled)
		{
			// For platforms lower than Gingerbread, the Set As facility does not exist
			// so we should just set the wallpaper.

			if (Build.VERSION.SDK_INT <  9 && !ActivityFallbackHelper.isSetAsIntentSupported())
			{
				String filename = getPhotoPath(position);

				if(filename != "")
				{
					try
					{
						// Set before the stream is handed over, so the change broadcast that
						// follows finds the flag and shows the toast.
						wallpaperPending = true;
						
						try (InputStream is = getResources().getAssets().open(filename))
						{
							WallpaperManager manager = WallpaperManager.getInstance(this);
							manager.setStream(is);
						}
						
						getActivityTitleForAnalytics();

						AnalyticsTracker.trackEvent(
								"Photo", "Set as wallpaper", filename);

						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{						
						// Cleared on failure so a later unrelated wallpaper change does not show
						// the success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG)
								.show();
					}
				}
			}

			else
			{
				setPhotoAs(position);
			}			
		}		
	}
	
	/**
	 * Copies the descriptor's stream to the file through buffered streams in 8 KB chunks until
	 * read returns -1. Both streams are closed in finally, and failures from the copy or from
	 * closing are printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File outputFile) throws IOException
	{
	    InputStream input = null;
	    OutputStream output = null;
	    
	    try
	    {
	    	byte[] buffer = new byte[8192];
		    input = new BufferedInputStream(assetFile.createInputStream());
	    	output = new BufferedOutputStream(new FileOutputStream(outputFile));
		    
		    int reads;
		    while((reads = input.read(buffer)) != -1)
		    {
		    	output.write(buffer, 0, reads);
		    }

	    }
	    
	    catch(IOException e)
	    {
	    	e.printStackTrace();
	    	throw e;
	    }
	    
	    finally
	    {
	    	try
	    	{
	    		if(input != null)
	    		{
	    			input.close();
	    		}
	    		if(output != null)
	    		{
	    			output.close();
	    		}
	    	}
	    	
	    	catch(IOException e)
	    	{
	    		e.printStackTrace();
	    		throw e;
	    	}
	    }
	}
	
	private static String buildUniqueFileUri(
			String directoryName,
			String fileName, 
			String extension)
	{
		int fileIndex = 0;
		String saveFileName = fileName + extension;
		
		File checkFile = new File(directoryName, saveFileName);
		
		while(checkFile.exists() == true)
		{
			fileIndex ++;
			String indexAsString = String.valueOf(fileIndex);
			
			saveFileName = fileName + indexAsString + extension;
			checkFile = new File(directoryName, saveFileName);
		}
		
		return "file://" + directoryName + File.separator + saveFileName;
	}
	
	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI, so id 42 gives the external images URI with /42 appended. With no
	 * match it inserts a new row for an existing file and returns the insert result, or returns
	 * null when the file does not exist.
	 */
	private static Uri insertImageIntoMediaStore(Context context, File imageFile)
	{
		String imagePath = imageFile.getAbsolutePath();

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[] {imagePath},
				null);

		if (cursor != null && cursor.moveToFirst())
		{
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (imageFile.exists())
			{
				ContentValues values = new ContentValues();

				values.put(MediaStore.Images.Media.DATA, imagePath);

				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Saves the photo to public Pictures, registers it in MediaStore and offers a Set-As chooser
	 * for the content URI with read and write grants. If no activity can handle the chooser, the
	 * fallback helper runs when available; otherwise the asset is streamed directly to
	 * WallpaperManager, as in setAsWallpaper.
	 */
	private void setPhotoAs(int position)
	{
		if(wallpaperEnabled)
		{
			String filename = getPhotoPath(position);
	
			if(filename != "")
			{
				// The asset path serves both as the analytics label and as the asset opened in the
				// direct wallpaper path.
				String title = filename;

				Uri destUri = saveToPictures(position, wallpaperEnabled);
				File imageFile = new File(destUri.getPath());
				Uri contentUri = insertImageIntoMediaStore(this, imageFile);

				if(contentUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					String setAsString = getString(R.string.set_as_chooser_title);

					Intent setAsIntent = Intent.createChooser(intent, setAsString);
					
					setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					AnalyticsTracker.trackEvent(
							"Photo", "Set picture as", title);

					AnalyticsTracker.trackEvent("Photo", "Set picture as");

					try
					{
						startActivity(setAsIntent);
					}
					
					catch (ActivityNotFoundException activityNotFoundException)
					{	
						// When the fallback helper takes over, the direct wallpaper path below is
						// skipped.
						if(ActivityFallbackHelper.hasFallbackActivity() == true)
						{
							ActivityFallbackHelper.startFallbackActivity(this);
							return;
						}
						
						try
						{
							if(title != "")
							{
								try
								{
									// Uses the same pending-flag handling as setAsWallpaper, so
									// the receiver confirms success and a failure clears the flag.
									wallpaperPending = true;

									try (InputStream is = getResources().getAssets().open(title))
									{
										WallpaperManager manager = WallpaperManager.getInstance(this);
										manager.setStream(is);
									}
									
									getActivityTitleForAnalytics();

									AnalyticsTracker.trackEvent(
											"Photo", "Set as wallpaper", title);

									AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
								}
								catch (IOException e)
								{
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG)
											.show();
								}
							}						
						}
						
						catch (NullPointerException e)
						{

						}
					}
				}
			}	
		}
	}
    
	private static final String SD_PATH_BASE = ("Pictures");
	
	private Uri saveToPictures(int photoIndex, boolean forWallpaper)
	{
		Uri savedUri = null;	
		
		File outputFile = null;
		
		String extension = "";
		String filename = getPhotoPath(photoIndex);
		String outputFileName = "";
		
		if(filename != "")
		{
			final Uri sourceUri = Uri.parse(filename);
			
			if(sourceUri!=null)
			{
				String baseName = sourceUri.getLastPathSegment();

				if(forWallpaper)
				{
					if(baseName != null && !"".equals(baseName))
					{
				    	extension = baseName.substring(baseName.lastIndexOf("."));
				    	baseName = "wallpaper";
					}

					else
					{
						// Without a usable last segment, .jpg is assumed.
						extension = ".jpg";
				    	baseName = "wallpaper";
					}
				}
				
				else
				{
					if(baseName != null && !"".equals(baseName))
					{
				    	extension = baseName.substring(baseName.lastIndexOf("."));
					}
					
					else
					{
						extension = ".jpg";
						baseName = "image";
					}
				}

				File downloadDir;

				// Uses the platform Pictures directory on API 8 and later; older versions build
				// the Pictures path under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					downloadDir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "Fine Art - Volume 1");
				}

				else
				{
					downloadDir = new File(Environment.getExternalStorageDirectory() +
						File.separator +
						SD_PATH_BASE +
						File.separator + "Fine Art - Volume 1");
				}

				// Creates the folder tree on first use, so buildUniqueFileUri and the copy have a
				// directory to work in.
				if (!downloadDir.exists())
				{
					downloadDir.mkdirs();
				}

				String targetDir = downloadDir.getAbsolutePath();

				if(targetDir != null)
				{
					outputFileName = buildUniqueFileUri(targetDir, baseName, extension);
				
					if(outputFileName != null)
					{
						Uri outputUri = Uri.parse(outputFileName);
				
						if(outputUri!=null)
						{
							savedUri = outputUri;
							// The file is taken back from the URI's path, so the copy lands
							// exactly where the returned URI points.
							outputFile = new File(outputUri.getPath());
						}
					}
				}

				if(outputFile != null)
				{
					try
					{
						copyAssetToFile(getResources().getAssets().openFd(filename),
							outputFile);

						

						// Lets the media scanner pick up the new file so MediaStore and gallery
						// apps can see it.
						Intent scanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
						sendBroadcast(scanIntent);	
					}

					catch (IOException e)
					{
						e.printStackTrace();
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}	
				}
			}
		}
		
		return savedUri;
	}
	
	
	
	/**
	 * Builds one PhotoViewerFragment per entry of the photo file array and tracks live instances
	 * by position in fragmentRefs, which the captions toggle reads.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
	        
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		@Override
		public final int getCount() 
		{
                        // The count follows the file array; getItem indexes the title and caption
                        // arrays with the same position, so all three arrays must have matching
                        // lengths.
                        return getResources().getStringArray(R.array.Gallery18408_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Resources resources = getResources();

			if(resources != null)
			{
				final String filenames[] = resources.getStringArray(R.array.Gallery18408_photo_files);
				final String titles[] = resources.getStringArray(R.array.Gallery18408_photo_titles);
		  		final String captions[] = resources.getStringArray(R.array.Gallery18408_photo_captions);

				if(filenames != null && titles != null && captions != null)
				{
					// Each fragment receives the caption flag current at creation, so pages built
					// after a toggle start in the new state.
					return PhotoViewerFragment.newInstance("Gallery18408/gallery_21/" + filenames[position],
					        titles[position],
					        captions[position],
					        captionsVisible,
					        photoSettings);
				}
			}

		    return null;
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			
			// The entry stays in the map with a cleared referent, which readers see as null.
			WeakReference<Fragment> oldFragmentRef = fragmentRefs.get(position);
			
			if(oldFragmentRef != null)
			{
				oldFragmentRef.clear();
			}
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The base class returns the fragment it already holds for the position, or creates
			// one through getItem, and the weak reference is refreshed in either case.
			Object newObject = super.instantiateItem(container, position);
			
			if(newObject != null)
			{
				PhotoViewerFragment newFragment = (PhotoViewerFragment)newObject;

				WeakReference<Fragment> oldFragmentRef = fragmentRefs.get(position);

				if(oldFragmentRef != null)
				{
					oldFragmentRef.clear();
				}
				
				fragmentRefs.put(position, new WeakReference<Fragment>(newFragment));						
			}
			
			return newObject;
		}
	}
	
	/**
	 * Fetches the fragment for a position through the adapter and passes it the caption flag and
	 * whether to animate the change; positions outside 0 to count minus one are ignored.
	 */
	private void refreshFragment(int position, boolean
			captionsVisible, boolean animate)
	{
		if(position >= 0 && position < pagerAdapter.getCount())
		{
			// Going through instantiateItem also records the fragment in fragmentRefs.
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);

			if(fragment != null)
			{
				fragment.setCaptionsVisible(captionsVisible, animate);
			}
		}						
	}

}
