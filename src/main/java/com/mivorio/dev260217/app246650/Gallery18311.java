/*
 * Shows a swipeable gallery of photos bundled as app assets, with titles and captions taken from
 * string arrays indexed in parallel with the photo file list, and lets the user toggle captions,
 * share a photo or use it as wallpaper. onCreate builds PhotoPagerAdapter, which creates one
 * PhotoViewerFragment per photo and keeps weak references to live fragments so caption changes can
 * be pushed to them. Menu and context-menu actions turn the current page index into an asset path
 * with getPhotoPath. Sharing copies the asset into internal storage behind a file-provider URI.
 * Wallpaper requests first secure storage permission, then either copy the asset to the public
 * pictures directory and offer it to other apps, or set it directly; wallpaperPending links that
 * direct path to WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery18311 extends com.mivorio.dev260217.app246650.MivorioActivity implements ViewPager.OnPageChangeListener {

    int currentIndex = -1;

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable uses
     * it to test whether the active theme matches "material".
     */
    private static MivorioActivity.ActivityHelper themeChecker = new MivorioActivity.ActivityHelper();

    /**
     * The fragment adapter that is used to populate the ViewPager.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * The ViewPager that contains the pages to slide between.
     */
    PhotoViewPager pager;


    // STATIC PREFERENCE KEYS

    private static final String CAPTION_STATE = "CaptionState";

    /**
     * Set to 2 by ensureStoragePermission before any request is made; onRequestPermissionsResult
     * only acts on code 2, so both request paths must keep using that value.
     */
    private int permissionRequestCode;
    // INTENT EXTRAS

    private boolean indexFromIntent     = false;

    // PHOTO OPTIONS
    private boolean                     wallpaperEnabled   = false;
    /**
     * Gates the share option-menu item, the share context-menu entry and buildShareIntent; when
     * false, every share path yields nothing.
     */
    private boolean                     shareEnabled   = false;
    /**
     * Initial caption visibility for a fresh start, and also decides whether the captions toggle
     * stays in the options menu.
     */
    private boolean                     captionsDefault         = true;

    /**
     * Created once per activity; it must stay registered from onCreate until onDestroy, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
     * WallpaperReceiver, so the success toast appears only for wallpaper changes this activity
     * started.
     */
    private boolean wallpaperPending = false;

    /**
     * Live caption state: saved under CAPTION_STATE, handed to each new fragment by getItem and
     * pushed to existing fragments by updateFragment.
     */
    private boolean captionsVisible         = captionsDefault;

    /**
     * Built in onCreate before the adapter exists, because getItem passes it to every
     * PhotoViewerFragment it creates.
     */
    private com.mivorio.dev260217.app246650.PhotoSettings photoSettings = null;

    @Override
	protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts, keeping the with-image
        // or no-image variant; any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
	}

    @Override
	protected boolean getHandleCustomWindowColor() {
	return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
	return getString(R.string.Gallery18311_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
	return "Photo";
    }

    @Override
	public String[] getParentClassNamesArray() {
	return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
	return themeChecker.isParentReachable(this, "material");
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
	protected boolean isDetailActivity() {
    	return true;
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Falls back to visible captions when the key is missing. onCreate already read the same
        // key, so restoring it again here gives the same value.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(CAPTION_STATE, captionsVisible);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery18311_activity_title);

        // The state is read here because the adapter builds its first fragments with
        // captionsVisible, and onRestoreInstanceState only runs later, after onStart.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        } else {
            captionsVisible = captionsDefault;
        }

        photoSettings = com.mivorio.dev260217.app246650.PhotoSettings.getInstance(this);

        // Registration must happen before any direct wallpaper set, so the change broadcast can
        // clear wallpaperPending.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages; for example, at a display density of
        // 2.0 this gives 32px.
        int marginPx = (int) TypedValue
	    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
		.getDisplayMetrics());
        pager.setPageMargin(marginPx);

        pager.setAdapter(pagerAdapter);
        // Registers this activity as the pager's page-change listener, which keeps caption
        // visibility in step as pages move.
        pager.setOnPageChangeListener(this);

        // When enabled, opens the page given by the "index_position" extra without animation; -1
        // stands for a missing extra and leaves the pager on its first page.
        if (indexFromIntent == true) {
		Bundle bundle = getIntent().getExtras();
		int photoIndex = -1;

		if (bundle != null) {
		    photoIndex = bundle.getInt("index_position", -1);
		}

		if (photoIndex != -1) {
		    pager.setCurrentItem(photoIndex, false);
		}
        }

        // The same content ad is requested again in onDelayedAdLoad.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index;

        index = pager.getCurrentItem();

        if (index != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is consumed without any action, and all three cases return true even when
            // their feature flag is off, so the click never reaches the superclass.
            switch (item.getGroupId()) {
                case 3:
                    if (shareEnabled == true) {
                        Intent shareChooser = createShareChooser(index);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    return true;

                case 2:
                    return true;

                case 1:
                    if (wallpaperEnabled == true) {
                        ensureStoragePermission();
                    }
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }


    /**
     * The same listener is passed to the dialog builder twice, so the listener must tell the
     * buttons apart by its which argument, as the one in ensureStoragePermission does.
     */
    private void showRationaleDialog(String permissionRationale, DialogInterface.OnClickListener listener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(permissionRationale)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, goes straight to setAsWallpaper for the
     * current page. Otherwise the permission is requested, after a rationale dialog when the
     * system asks for one, and the wallpaper step resumes in onRequestPermissionsResult.
     */
    private void ensureStoragePermission()
    {
        permissionRequestCode = 2;

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only request again on positive press.
                                ActivityCompat.requestPermissions(Gallery18311.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 belongs to this activity; every other code is left to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array means the request was interrupted. A denial, like an interruption,
        // does nothing, so no wallpaper is set and no message is shown.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;

        // The inflated menu holds the captions and wallpaper items, which are removed when their
        // options are off. The share item is added in code instead, with id R.id.share so
        // onOptionsItemSelected can match it.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }

            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled == true) {
            item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int currentIndex;
        Fragment fragment;
        boolean result = true;

        switch(item.getItemId()) {
            case R.id.captions:
                // The current page is updated with animation first; the loop then updates the
                // other cached fragments without animation and skips the current index. Entries
                // whose weak reference was cleared are skipped, and pages created later get the
                // new state through getItem.
                captionsVisible = !captionsVisible;

                currentIndex = pager.getCurrentItem();
                updateFragment(currentIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if ((i != currentIndex) && photoFragment != null) {
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                // Same permission-then-wallpaper path as the context-menu entry with group 1.
                ensureStoragePermission();
                break;


            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Below Gingerbread, and only when no chooser is supported, the asset stream goes straight to
     * WallpaperManager. Every other case goes through setPictureAs, which lets the user pick the
     * target app.
     */
    private void setAsWallpaper(int photoIndex) {
	if (wallpaperEnabled == true) {
	    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !ActivityFallbackHelper.isSetAsIntentSupported()) {
		String assetFileName = getPhotoPath(photoIndex);
		if (assetFileName != "") {
		    try {
			// Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows finds
			// it set and shows the success toast.
			wallpaperPending = true;

			try (InputStream istr = getResources().getAssets().open(assetFileName)) {
			    WallpaperManager.getInstance(this).setStream(istr);
			}

			getActivityTitleForAnalytics();
			// Two events are logged: one labelled with the asset path and one without a label.
			AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetFileName);
			AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
		    } catch (IOException e) {
			wallpaperPending = false;
			Toast.makeText(Gallery18311.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    }
		}
	    } else {
		setPictureAs(photoIndex);
	    }
	}
    }

    /**
     * Copies the asset into public pictures storage, resolves a MediaStore content URI for the
     * copy, and offers it through an ACTION_ATTACH_DATA chooser with read and write URI grants. If
     * launching the chooser fails, a fallback screen is shown when available; otherwise the asset
     * is set as wallpaper directly, in the same way as setAsWallpaper.
     */
    private void setPictureAs(final int photoIndex) {
	if (wallpaperEnabled == true) {
	    String assetFileName = getPhotoPath(photoIndex);
	    if (assetFileName != "") {
		Uri pictureUri = saveToPictures(photoIndex, wallpaperEnabled);
		Uri publicPictureUri = getMediaUri(this, new File(pictureUri.getPath()));

		if (publicPictureUri != null) {
		    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		    attachIntent.setDataAndType(publicPictureUri, "image/*");
		    attachIntent.putExtra("mimeType", "image/*");
		    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
		    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    getActivityTitleForAnalytics();
		    AnalyticsTracker.trackEvent("Photo", "Set picture as", assetFileName);
		    AnalyticsTracker.trackEvent("Photo", "Set picture as");

		    try {
			startActivity(chooserIntent);
			return;
		    } catch (ActivityNotFoundException e) {
			if (ActivityFallbackHelper.hasFallbackActivity()) {
			    ActivityFallbackHelper.startFallbackActivity(this);
			    return;
			}
			// No activity handles the chooser: set the wallpaper directly.
			try {
			    if (assetFileName != "") {
				try {
				    wallpaperPending = true;

				    try (InputStream istr = getResources().getAssets().open(assetFileName)) {
					WallpaperManager.getInstance(this).setStream(istr);
				    }

				    getActivityTitleForAnalytics();
				    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetFileName);
				    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
				} catch (IOException e1) {
				    wallpaperPending = false;
				    Toast.makeText(Gallery18311.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			    }
			} catch (NullPointerException e2) {
			    return;
			}
			return;
		    }
		}
	    }
	}
    }

    /**
     * For wallpaper the base name is replaced with "wallpaper" and the asset's extension is kept,
     * so an asset ending in ".png" is saved as wallpaper.png, or as wallpaper1.png if that already
     * exists. The copy is then announced to the media scanner. Returns null when the index has no
     * photo.
     */
    private Uri saveToPictures(int photoIndex, boolean isWallpaper) {
	String assetFileName = getPhotoPath(photoIndex);
	File pictureFile = null;

	if (assetFileName != "") {
	    Uri assetFileUri = Uri.parse(assetFileName);
	    if (assetFileUri != null) {
		String name = assetFileUri.getLastPathSegment();

		String extension = name.substring(name.lastIndexOf("."));

		if (isWallpaper == true) {
		    if ((name == null) || "".equals(name)) {
			extension = ".jpg";
			name = "wallpaper";
		    } else {
			extension = name.substring(name.lastIndexOf("."));
			name = "wallpaper";
		    }
		} else {
		    if ((name == null) || "".equals(name)) {
			extension = ".jpg";
			name = "image";
		    }
		}

		File path;
		// From Froyo on, the public pictures directory comes from the platform API; older versions
		// build the same location under the external storage root by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fine Art - Volume 1");
		}
		else {
		    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1");
		}

		// mkdirs creates any missing parent directories too; its boolean result is not checked.
		if (!path.exists()) {
		    path.mkdirs();
		}

		String directoryUri = path.getAbsolutePath();

		String uri = null;
		if (directoryUri != null) {
		    uri = uniqueFileUri(directoryUri, name, extension);
		}

		Uri fileUri = null;
		if (uri != null) {
		    fileUri = Uri.parse(uri);
		    if (fileUri != null) {
			pictureFile = new File(fileUri.getPath());
		    }
		}

		if (pictureFile != null) {
		    try {
			AssetFileDescriptor afd = getResources().getAssets().openFd(assetFileName);
			copyAsset(afd, pictureFile);

			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
			sendBroadcast(mediaScanIntent);

		    } catch (IOException e) {
			e.printStackTrace();
			pictureFile.delete();
			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    }
		}
		return fileUri;
	    }
	}
	return null;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * builds a content URI from its _ID; for example, id 42 gives EXTERNAL_CONTENT_URI/42. If no
     * row exists yet, which can happen because the media scan runs asynchronously, a row holding
     * only DATA is inserted and its URI is returned. Returns null if there is no row and no file,
     * and closes the cursor in every case.
     */
    private static Uri getMediaUri(Context context, File file) {
	String filePath = file.getAbsolutePath();
	Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
	    new String[]{filePath}, null);
	Uri uri = null;
	if (c != null && c.moveToFirst()) {
	    int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
	    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	} else if (file.exists()) {
	    ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.DATA, filePath);
	    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	if (c != null) {
	    c.close();
	}
	return uri;
    }

    private static String uniqueFileUri(String parentName, String fileBaseName, String extension) {
	String fileName = fileBaseName + extension;
	File file = new File(parentName, fileName);

	int appendage = 0;
	while (file.exists()) {
	    ++appendage;
	    fileName = fileBaseName + appendage + extension;
	    file = new File(parentName, fileName);
	}

	return "file://" + parentName + File.separator + fileName;
    }

    /**
     * Streams the asset into the output file in 8 KiB chunks. Failures are logged and rethrown,
     * and the finally block closes both streams, input first.
     */
    private static void copyAsset(
	    AssetFileDescriptor afd,
	    File outputFile) throws IOException {

	BufferedInputStream  input = null;
	BufferedOutputStream output = null;

	try {
	    byte[] buf = new byte[8192];
	    input = new BufferedInputStream(afd.createInputStream());
	    output = new BufferedOutputStream(new FileOutputStream(outputFile));
	    int c;
	    while ((c = input.read(buf)) != -1) {
		output.write(buf, 0, c);
	    }
	} catch(IOException e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    try {
		if (input != null) {
		    input.close();
		}
		if (output != null) {
		    output.close();
		}
	    } catch(IOException e1) {
		e1.printStackTrace();
		throw e1;
	    }
	}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

	super.onCreateContextMenu(menu, view, menuInfo);

	menu.setHeaderTitle(R.string.photo_context_menu_title);

	// Group ids 1 and 3 are what onContextItemSelected dispatches on, so the two methods must
	// change together. Item ids and order are left at 0.
	if (wallpaperEnabled == true) {
	    menu.add(
		1,
		0,
		0,
		R.string.photo_context_menu_wallpaper);
	}

	if (shareEnabled == true) {
	    menu.add(
		3,
		0,
		0,
		R.string.photo_context_menu_share);
	}
    }

    /**
     * Copies the asset into the app's internal files directory under the current milliseconds plus
     * the asset's extension, then attaches it as EXTRA_STREAM through a file-provider URI with a
     * read grant. Any exception while copying or resolving the URI returns null, which callers
     * treat as nothing to share. Returns null as well when sharing is off or the index has no
     * photo.
     */
    private Intent buildShareIntent(int photoIndex) {
	Intent shareIntent = null;

	if (shareEnabled == true) {
	    shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("image/*");

	    String assetFileName = getPhotoPath(photoIndex);
	    if (assetFileName != "") {
		// COPY PHOTO TO CACHE FOR THE INTENT
		String extension = assetFileName.substring(assetFileName.lastIndexOf("."));

		String cacheFileName = "" + System.currentTimeMillis() + extension;
		File picFile = new File(getFilesDir(), cacheFileName);

		try {
		    int size = -1;
		    final int count = 1024;
		    byte[] buffer = new byte[count];

		    try (InputStream is = getAssets().open(assetFileName);
			FileOutputStream fos = new FileOutputStream(picFile)) {
			// Copies 1 KiB at a time and stops once read returns zero or -1.
			while ((size = is.read(buffer, 0, count)) > 0) {
			    fos.write(buffer, 0, size);
			}
		    }

		    // BUILD INTENT WITH CACHE URI
		    Uri cacheUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", picFile);

		    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    shareIntent.putExtra(Intent.EXTRA_STREAM, cacheUri);
		} catch (Exception e) {
		    return null;
		}
	    } else {
		shareIntent = null;
	    }
	}

	return shareIntent;
    }

    /**
     * Rebuilds the asset path from the photo file array on every call; for example, index 0 with
     * entry "a.jpg" gives "Gallery18311/gallery_3/a.jpg". An index outside the array returns the
     * empty string, which callers take as no photo.
     */
    private String getPhotoPath(int photoIndex) {
	String assetFileName = "";

	// GET THE PHOTO REFERENCES FOR THE ITEM
	String[] photoFiles = getResources().getStringArray(R.array.Gallery18311_photo_files);

	// BUILD THE ASSET PATH FOR THE PHOTO
	if (photoIndex >= 0 && photoIndex < photoFiles.length && photoFiles[photoIndex] != "") {
	    assetFileName = "Gallery18311/gallery_3/" + photoFiles[photoIndex];
	}

	return assetFileName;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. Returns null when sharing is off or
     * buildShareIntent failed, so callers must allow for null.
     */
    private Intent createShareChooser(int photoIndex) {
	Intent shareChooser = null;

	if (shareEnabled == true) {
	    Intent shareItemIntent = buildShareIntent(photoIndex);
	    if (shareItemIntent != null) {
		shareChooser = Intent.createChooser(shareItemIntent, getString(R.string.share_using));
	    }
	}

	return shareChooser;
    }

    /**
     * The bounds check lets callers pass position + 1 on the last page safely, since that call is
     * ignored. instantiateItem returns the fragment the adapter already holds for the index, or
     * creates one, and also refreshes its fragmentCache entry. The captionsVisible parameter hides
     * the field of the same name.
     */
    private void updateFragment(int index, boolean captionsVisible, boolean animated) {
	Fragment fragment;
	PhotoViewerFragment photoFragment;

	if ( (index >= 0) && (index < pagerAdapter.getCount()) ) {
	    fragment = (Fragment) pagerAdapter.instantiateItem(pager, index);
	    if (fragment != null) {
		photoFragment = (PhotoViewerFragment)fragment;
		photoFragment.setCaptionsVisible(captionsVisible, animated);
	    }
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
    public void onResume() {
	super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }


    @Override
    public void onDestroy() {
	super.onDestroy();
	// Paired with the registerReceiver call in onCreate.
	unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. Clearing the flag
     * after the toast keeps later wallpaper changes from other sources silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {

	    if (wallpaperPending) {
		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		wallpaperPending = false;
	    }
	}
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Applies the current caption state, without animation, to the page at position and to the one
     * after it, so both pages that can be on screen at once agree; an index past the last page is
     * ignored by updateFragment.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	updateFragment(position, captionsVisible, false);
	updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
	// The pager's currentView is cleared before the page at position gets the current caption state.
	pager.currentView = null;
	updateFragment(position, captionsVisible, false);
    }

    /**
     * A pager adapter that creates one PhotoViewerFragment per photo of the gallery
     * and keeps weak references to the instantiated fragments.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Keyed by page position. Weak references keep this map from holding fragments alive after the
	 * adapter lets them go; destroyItem clears the referent but keeps the key, so a lookup can
	 * return a reference whose get() is null.
	 */
	Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

	public PhotoPagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public final Fragment getItem(int position) {

	    String assetFileName;
	    PhotoViewerFragment fragment = null;
	    String[] photoFiles;
	    String[] photoTitles;
	    String[] photoCaptions;
	    Resources res;

	    res = getResources();
	    if (res != null) {
		photoFiles = res.getStringArray(R.array.Gallery18311_photo_files);
		photoTitles = res.getStringArray(R.array.Gallery18311_photo_titles);
		photoCaptions = res.getStringArray(R.array.Gallery18311_photo_captions);

		if ( (photoFiles != null) && (photoTitles != null) && (photoCaptions != null) ) {
		    assetFileName = "Gallery18311/gallery_3/" + photoFiles[position];
		    fragment = PhotoViewerFragment.newInstance(assetFileName, photoTitles[position], photoCaptions[position], captionsVisible, photoSettings);
		}
	    }

	    return fragment;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
	    // Any earlier reference for this position is cleared before the fresh one is stored, so
	    // the map holds at most one entry per page.
	    Object obj = super.instantiateItem(container, position);
	    if (obj != null) {
		PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
		WeakReference<Fragment> ref = fragmentCache.get(position);
		if (ref != null) {
		    ref.clear();
		}
		fragmentCache.put(position, new WeakReference<Fragment>(fragment));
	    }
	    return obj;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
	    super.destroyItem(container, position, object);

	    WeakReference<Fragment> ref = fragmentCache.get(position);
	    if (ref != null) {
		ref.clear();
	    }
	}

	@Override
	public final int getCount() {
	    // The page count is the length of the photo file array, re-read on every call.
	    return getResources().getStringArray(R.array.Gallery18311_photo_files).length;
	}

    }

}
