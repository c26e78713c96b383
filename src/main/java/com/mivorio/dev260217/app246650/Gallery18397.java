/*
 * Shows a fixed set of bundled photos as swipeable pages, one PhotoViewerFragment per entry of
 * three parallel resource arrays: files, titles and captions. One flag, captionsShown, is shared
 * by all pages. It is saved and restored with instance state and pushed to fragments on scroll, on
 * selection and when the captions menu item is toggled. The menus lead to set-as-wallpaper, which
 * first asks for storage permission and then either streams the asset into WallpaperManager or
 * copies it to the public Pictures folder and opens a "set as" chooser. They also lead to sharing,
 * which copies the asset into private storage and sends it through a content URI. A
 * wallpaper-change receiver is registered in onCreate and unregistered in onDestroy, and it
 * confirms only the direct stream path.
 */
package com.mivorio.dev260217.app246650;

import android.Manifest;
import android.app.Dialog;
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

/**
 * onCreate registers the activity as the pager's page-change listener, so the three listener
 * callbacks below run for every drag and selection.
 */
public class Gallery18397 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Bundle key for captionsShown, written in onSaveInstanceState and read back in both onCreate
     * and onRestoreInstanceState.
     */
    private final static String CAPTION_STATE_KEY = "CaptionState"; //$NON-NLS-1$
    /**
     * Joined to each entry of the photo file array to form an asset path, e.g. entry "a.jpg"
     * becomes "Gallery18397/gallery_7/a.jpg"; getItem and getPhotoAssetPath both build paths this
     * way.
     */
    private final static String ASSET_PREFIX = "Gallery18397/gallery_7/"; //$NON-NLS-1$
    
    /**
     * Static, so one helper serves every instance of the activity; it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();    

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    
	int lastIndex = -1;
	
	/**
	 * Feature switches: openAtIndex decides whether the "index_position" extra is read in
	 * onCreate, wallpaperEnabled and shareEnabled gate their menu items and actions, and
	 * captionsByDefault seeds captionsShown and decides whether the captions menu item is kept.
	 */
	private boolean openAtIndex = false;
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = false;
	private boolean captionsByDefault = true;
	
	/**
	 * Builds pages on demand and, through the fragments map, lets the activity reach pages that
	 * are still alive, so caption changes can be pushed to them without keeping destroyed pages in
	 * memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Keyed by page position; entries are cleared but never removed, so a lookup can return
		 * null or a reference whose get() is null, and callers must handle both.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Called to remove an instance of the Fragment stored in this container. 
		// WARNING: Keep in mind the Fragment this method is being asked to remove may be re-added again at some point in the future 
		// so be sure you store enough information to re-instantiate the Fragment here.
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The base class detaches the fragment and saves its state, so a later instantiateItem
			// for the same position rebuilds it from that state.
			super.destroyItem(container, position, object);
			
			// Remove the old (stale) reference (mapped from index by instantiateItem)
			WeakReference<Fragment> item = fragments.get(position);
			// After clearing, the caption loop in onOptionsItemSelected skips this position, and
			// the page picks up the current flag from getItem or applyCaptionState when it
			// returns.
			if(item!=null) item.clear();
		}
		
		@Override
		public int getCount() {
            // The count comes from the file array alone, so the title and caption arrays must have
            // at least as many entries or getItem fails on the missing index.
            return getResources().getStringArray(R.array.Gallery18397_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position) {
            // The adapter calls this only when it has no fragment for the position, so the three
            // arrays are read again for each new page.
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery18397_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery18397_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery18397_photo_captions);
                if( photoFiles != null && photoTitles != null && photoCaptions != null ) {
                		// The current captionsShown and photoSettings are handed over at creation
                		// so a newly built page already matches the flag that other pages show.
                		return PhotoViewerFragment.newInstance(ASSET_PREFIX + photoFiles[position],
                                                     photoTitles[position],
                                                     photoCaptions[position],
                                                     captionsShown,
                                                     photoSettings);
                }
            }
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the existing fragment for the position or builds one through
			// getItem, so applyCaptionState can create a page just to set its captions.
			Object obj = super.instantiateItem(container, position);
			if (obj!=null) {
				// The cast relies on getItem producing only PhotoViewerFragment instances.
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				// Look for and remove the old reference of the same index
				WeakReference<Fragment> item = fragments.get(position);
				if(item!=null) item.clear();
				// Map the position to the fragment
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}
	
    private PhotoSettings photoSettings = null;	

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page at position and the one to its right can both be on screen, so
		// both are synced without animation; position + 1 past the last page is rejected by the
		// range check in applyCaptionState.
		applyCaptionState(position, captionsShown, false);
		applyCaptionState(position + 1, captionsShown, false);
	}

	/**
	 * Field initializers run in textual order and captionsByDefault is declared earlier, so this
	 * copies its value (true); onCreate then replaces it with the restored or default value.
	 */
	private boolean captionsShown = captionsByDefault;
	
	/**
	 * Indices outside 0..count-1, such as -1 or count, are ignored.
	 */
	private void applyCaptionState(int pos, boolean show, boolean animate) {
		if (pos >= 0 && pos < pagerAdapter.getCount()) {
			final PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, pos);
			if (fragment != null) {
				fragment.setCaptionsVisible(show, animate);
			}
		}		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.currentView = null;
		
		applyCaptionState(position, captionsShown, false);
	}

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Toasts only while wallpaperPending is set, and only the direct WallpaperManager paths set
     * it, so wallpaper changes made through the chooser or by other apps show no message.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Set just before setStream and reset either by the receiver after one toast or by the
     * IOException handler.
     */
    private boolean wallpaperPending = false;
    
	private String getPhotoAssetPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery18397_photo_files);
        if (index >= 0 && index < files.length && files[index] != "") { //$NON-NLS-1$
            return ASSET_PREFIX + files[index]; //$NON-NLS-1$
        } else {
            return ""; //$NON-NLS-1$
        }
	}
	
	/**
	 * Does nothing when wallpaperEnabled is false; the success toast comes from the
	 * wallpaper-change receiver rather than from this method.
	 */
	private void setAsWallpaper(int index) {
        if( wallpaperEnabled ) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
					&& !ActivityFallbackHelper.isSetAsIntentSupported()) {
				// Set the wallpaper directly from the asset
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") //$NON-NLS-1$
				{
					try {
						// Raised before setStream so the change broadcast that follows finds it
						// set.
						wallpaperPending = true;
						// try-with-resources closes the asset stream even when setStream throws.
						try (InputStream is = getResources().getAssets().open(assetPath)) {
							WallpaperManager.getInstance(this).setStream(is);
						}
						getActivityTitleForAnalytics();						
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath); //$NON-NLS-1$ //$NON-NLS-2$
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");						 //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// Set the wallpaper from the photo - this should start a chooser activity
				setPictureAs(index);
			}
		}
	}

    /**
     * Copies the whole asset in 8192-byte chunks, prints and rethrows any IOException, and closes
     * the input stream before the output stream in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
     
        try {

            byte[] buffer = new byte[8*1024];
            inStream = new BufferedInputStream(src.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dst));
             
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inStream != null) try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            if (outStream != null) try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Returns null when sharing is off, the index has no asset or any step of the copy or URI
     * lookup throws; otherwise returns a SEND intent whose stream extra points at a fresh private
     * copy.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");		

            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") //$NON-NLS-1$
            {
                // Takes the text from the last dot on, e.g. ".jpg" from
                // "Gallery18397/gallery_7/a.jpg"; a file name without a dot makes substring(-1)
                // throw, outside the try below.
                String extension = assetPath.substring(assetPath.lastIndexOf("."));

                // A name from the current time in milliseconds plus the extension, e.g.
                // "123456.jpg", so each share writes a new file instead of overwriting an earlier
                // copy.
                String outFileName = System.currentTimeMillis() + extension; //$NON-NLS-1$

                File file = new File( getFilesDir(), outFileName);

                try {
                    byte[] buffer=new byte[1024];
                    int len=0;
                    // Reads up to 1024 bytes at a time and stops at the first read that returns 0
                    // or less.
                    try (InputStream shareIn=getAssets().open(assetPath);
                            FileOutputStream out=new FileOutputStream(file)) {
                        while ( (len = shareIn.read(buffer, 0, 1024)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    
                    // The authority is the package name plus ".provider", and it has to match the
                    // provider that serves this app's files directory.
                    Uri cpUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    
                    // Lets the receiving app read the content URI without holding its own storage
                    // permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    
                    intent.putExtra(Intent.EXTRA_STREAM, cpUri);								                    
                } catch (Exception e)
                {
                    return null;
                }    
                return intent;
            }
        }
        return null;
    }
    
    /**
     * Wraps the share intent in a system chooser titled share_using, or returns null whenever
     * createShareIntent does.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent intent = createShareIntent(index);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }
    
    /**
     * Both buttons report to the same listener, so the listener has to check which button was
     * pressed.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener ) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * The request code used by the rationale dialog's OK button; requestWriteAndSave sets it
     * before any request.
     */
    private int permissionRequestCode;
    private static final int CODE_WRITE_PERMISSION = 2;

    /**
     * If write permission is held, the current page goes straight to setAsWallpaper; otherwise the
     * request result arrives in onRequestPermissionsResult, which calls setAsWallpaper on a grant,
     * and Cancel in the rationale dialog ends the flow.
     */
    private void requestWriteAndSave() {
        permissionRequestCode = CODE_WRITE_PERMISSION;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery18397.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_WRITE_PERMISSION);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }    

    /**
     * Matches the file's absolute path against the DATA column; returns the existing row's URI,
     * inserts a DATA-only row when the file exists but has no row, and returns null otherwise,
     * closing the cursor on each branch.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) 
    {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath },
                null);

        if (cursor != null && cursor.moveToFirst())
        {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            // E.g. row id 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
            int id = cursor.getInt(idIndex);
            cursor.close();

            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else
            if (file.exists())
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            }
            else
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                return null;
            }
    }    
    
    private static String uniqueFileUrl(String filePath, String fileName, String fileExtension) {
        File f = new File(filePath, fileName + fileExtension);
        int i = 0;
        while(f.exists()) {
            i++;
            f = new File(filePath, fileName + i + fileExtension);
        }
        return "file://" + filePath + File.separator + f.getName(); //$NON-NLS-1$
    }
    
	private Uri saveToPictures(int index, boolean toWallpaper) {
		String assetPath = getPhotoAssetPath(index);
		
		Uri uri = null;
		File outFile = null;
		if (assetPath != "") //$NON-NLS-1$
		{
			// The asset path parses as a relative URI whose last segment is the file name, e.g.
			// "a.jpg" from "Gallery18397/gallery_7/a.jpg".
			Uri parsedUri = Uri.parse(assetPath);
			if (parsedUri != null) {

				String lastPathSegment = parsedUri.getLastPathSegment();
				// Computed before the null checks below, so the last segment must be non-null and
				// contain a dot.
				String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				
				String baseName;
		    	// With toWallpaper the base name is "wallpaper" and the asset's extension is kept,
		    	// e.g. "a.jpg" is saved as "wallpaper.jpg", or "wallpaper1.jpg" if that is taken.
		    	if (toWallpaper) {
					// Something more suitable than "Wallpaper"?					
					if (lastPathSegment == null || "".equals(lastPathSegment)) { //$NON-NLS-1$
						extension = ".jpg"; //$NON-NLS-1$
					} else {
						extension = lastPathSegment.substring(lastPathSegment.lastIndexOf(".")); //$NON-NLS-1$
					}					
					baseName = "wallpaper"; //$NON-NLS-1$
		    	}
		    	else
		    	{
					if (lastPathSegment == null || "".equals(lastPathSegment)) { //$NON-NLS-1$ //$NON-NLS-2$
						baseName = "image"; //$NON-NLS-1$
						extension = ".jpg"; //$NON-NLS-1$
					}
					else
					{
						baseName = lastPathSegment;
					}										
		    	}

		    	// TODO: Check for exceptions?
		    	File path;
    			// API 8 and up use the platform's public Pictures directory; older versions build
    			// "Pictures" under the external storage root by hand.
    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            		path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fine Art - Volume 1");
            	} else {
            		path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1"); //$NON-NLS-1$
            	}
			
		    	// Creates the folder and any missing parents on first use.
		    	if (!path.exists()) {
					path.mkdirs();
		    	}
		    	
		    	// TODO: Check for exceptions?
		    	String dstPath = null;
				String pathString = path.getAbsolutePath();
				if (pathString != null) {
					dstPath = uniqueFileUrl(pathString, baseName, extension);
				}

				// TODO: Check for exceptions?
				File imageFile = null;
				if (dstPath != null) {
                    // The same parsed URI is both the value returned and the source of the File
                    // path the copy writes to.
                    uri = Uri.parse(dstPath);
                    if (uri != null) {
                        imageFile = new File(uri.getPath());
                    }
				}
				outFile = imageFile;
				
				if (outFile != null) {
					try 
					{
						// openFd needs an asset stored uncompressed in the package; a compressed
						// one makes it throw, which lands in the handler below.
						AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
						// Don't need to check if the file exists because the file name above is unique
						copyAssetToFile(fd, imageFile);
						
						// For new files, the media scanner needs a request to perform the scan
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// Removes any partial copy; the toast reuses the wallpaper failure message
						// for every save failure.
						outFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}							
				}	
			}
		}
		// The URI is returned even when the copy threw; no file stands behind it then, so the
		// media lookup finds nothing and the chooser is not opened.
		return uri;
	}

	/**
	 * Saves a copy, resolves it to a MediaStore URI and opens an ATTACH_DATA ("set as") chooser;
	 * if no activity can take it, a fallback activity is started, and if there is none the asset
	 * is streamed straight into WallpaperManager.
	 */
	private void setPictureAs(int index) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(index);
			if (assetPath != "") //$NON-NLS-1$
			{
				// wallpaperEnabled is true inside the guard above, so saveToPictures uses the
				// "wallpaper" base name.
				Uri attachmentUri = saveToPictures(index, wallpaperEnabled);
				File file = new File(attachmentUri.getPath());
				// Having access to the ContentProvider is preferable because it should have already gone through the MediaScanner
				// File.getPath() is not guaranteed to return a file path to the MediaStore or ContentProvider.
				attachmentUri = findOrInsertMediaUri(this, file);
				if (attachmentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(attachmentUri, "image/*");
					// The MIME type is given both as the intent type and as a "mimeType" extra.
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// Launched as a new task because of this flag.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath); //$NON-NLS-1$
					AnalyticsTracker.trackEvent("Photo", "Set picture as"); //$NON-NLS-1$ //$NON-NLS-2$
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// Try fallback
						if (ActivityFallbackHelper.hasFallbackActivity()) {
							ActivityFallbackHelper.startFallbackActivity(this);												
						} else {
							// Set the wallpaper directly from the asset
							try {
								if (assetPath != "") //$NON-NLS-1$
								{
									try {
										wallpaperPending = true;
										try (InputStream is = getResources().getAssets().open(assetPath)) {
											WallpaperManager.getInstance(this).setStream(is);
										}
										getActivityTitleForAnalytics();
										AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath); //$NON-NLS-1$ //$NON-NLS-2$
										AnalyticsTracker.trackEvent("Photo", "Set as wallpaper"); //$NON-NLS-1$ //$NON-NLS-2$
									}
									catch (IOException ioe) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}					
					}
				}
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);		
	}
	
	@Override
    protected String getActivityTypeForAnalytics() {
		return "Photo";
	}	
	
	@Override
    protected String getActivityTitleForAnalytics() 
    {
		return getString(R.string.Gallery18397_activity_title);
	}	

	/**
	 * Swaps each unpinned detail style for its pinned counterpart, e.g.
	 * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style
	 * passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int id = super.getDetailOverridesResId();
		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			id = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
			id = R.style.DetailOverrides_PinnedNoImage;
		}
		return id;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}	    
	
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
    @Override
    public String[] getParentClassNamesArray() {
    	// Parent activity class names come from a string array resource rather than from code.
    	return getResources().getStringArray(R.array.activity_000_classes);			
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery18397_activity_title);
  
        // On a restore with no saved key, the default is true whatever captionsByDefault holds.
        captionsShown = (savedInstanceState == null ? captionsByDefault : savedInstanceState.getBoolean(CAPTION_STATE_KEY, true));

		// Must be set before the adapter is created, because getItem hands photoSettings to every
		// new fragment.
		photoSettings = PhotoSettings.getInstance(this);
		
        // Register our BroadcastReceiver so we can know when the
        // wallpaper has changed, and react accordingly.
        // Just be sure to unregister it in onDestroy.
        {
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, filter);
        }
        
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
				
		viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
		{
			// Converts 16dp to pixels for the current screen, e.g. 32 px at a density of 2.0.
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					16, 
					getResources().getDisplayMetrics());
			viewPager.setPageMargin(margin);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);			

		if (openAtIndex)
		{
			Bundle extras = getIntent().getExtras();
	        // A missing extras bundle or key gives -1, which leaves the pager on its first page.
	        int index = (extras != null ?  extras.getInt("index_position", -1) : -1);
	        if (index != -1) {
	        	viewPager.setCurrentItem(index, false);
	        }	        	
		}
        
        // The content ad is loaded here and again in onDelayedAdLoad.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }
    
	@Override
    public void onStop() {
    	super.onStop();
    }	
    
	@Override
    public void onResume() {
    	super.onResume();
    }	
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore caption state.
        if (savedInstanceState != null) {
	        // Overwrites the value onCreate read, using the same key and default.
	        captionsShown = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save caption state.
        if (outState != null) {
            // Stored after super so it sits alongside the state saved by the base class.
            outState.putBoolean(CAPTION_STATE_KEY, captionsShown);
        }
    }    
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
	}	
	
	@Override
    public void onPause() {
    	super.onPause();
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the write-permission code is handled here; all other codes go to the base class.
		switch (requestCode) {
			case CODE_WRITE_PERMISSION:
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Items are told apart by group id, 1 for wallpaper and 3 for share, while every item id
		// is 0, which is why onContextItemSelected switches on the group.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if ( wallpaperEnabled ) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if ( shareEnabled ) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
    	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	int index = viewPager.getCurrentItem();
    	if (index != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled){
                        // Goes through the permission flow, which later reads the current page
                        // again rather than reusing index.
                        requestWriteAndSave();
                    }
                    break;
                case 2:
                    break;
                case 3:
                	if (shareEnabled) {
                        Intent chooser = createShareChooser(index);
                        if( chooser != null ) {
                            startActivity(chooser);
                        }
					}
	                break;
	            default:
	            	return super.onContextItemSelected(item);
            }
    	}
        else {
            return super.onContextItemSelected(item);
        }
        // Reached for the handled groups, marking the item as consumed.
        return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflates the full menu and then removes the captions item when captionsByDefault is
		// false and the wallpaper item when wallpaperEnabled is false.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
            if (!captionsByDefault)
			{
				menu.removeItem(R.id.captions);
			}

	        if(!wallpaperEnabled)
			{
	        	menu.removeItem(R.id.set_as_wallpaper);
			}
		}	        
		

        if (shareEnabled) {
            // The share item is added in code, kept in the action bar and given the share icon.
            MenuItem mi = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (mi!=null) {
            	mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        if (mi!=null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				mi.setIcon(R.drawable.ic_share_black_24dp);
	        }
            }
        }
        // The base class decides the final return value and can add its own items.
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
				requestWriteAndSave();
				return true;
            case R.id.captions:
                // The current page fades its captions; every other page still referenced in the
                // weak map is switched at once, and pages built later get the flag through
                // getItem.
                captionsShown = !captionsShown;
                    int current = viewPager.getCurrentItem();
                    applyCaptionState(current, captionsShown, true);
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        Fragment cached = null;
                        WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
                        if (ref != null) {
                            cached = ref.get();
                        }
                        PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                        if (i != current && fragment != null) {
                            fragment.setCaptionsVisible(captionsShown, false);
                        }
                }
                return true;
			case R.id.share:
				int index = viewPager.getCurrentItem();
				// createShareChooser returns null when sharing is off or the copy fails, so the
				// chooser is started only when there is one.
				Intent chooser = createShareChooser(index);
				if( chooser != null ) {
					startActivity(chooser);
				}
				return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
