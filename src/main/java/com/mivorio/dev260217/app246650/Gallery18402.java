/*
 * Shows a swipeable pager of photos bundled as app assets, with file names, titles and captions
 * read from parallel string arrays. A caption-visibility flag is toggled from the options menu,
 * saved across recreation and pushed to live fragments, which the adapter tracks through weak
 * references keyed by position. Optional sharing copies the current asset into private storage and
 * exposes it through a FileProvider. The optional wallpaper path first asks for storage write
 * permission, then exports the asset to the public Pictures folder, registers it with MediaStore
 * and offers a "set as" chooser, writing the wallpaper directly as a last resort. A receiver,
 * registered in onCreate and unregistered in onDestroy, toasts when a wallpaper change started
 * here completes.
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

/**
 * Listens to its own pager, so each scroll or page selection re-applies the current caption state
 * to the affected fragments.
 */
public class Gallery18402 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so it is shared by every instance of this activity; here it is only consulted by
	 * isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();
	int selectedIndex = -1;
    /**
     * When true, onCreate jumps the pager to the index_position extra of the launching intent.
     */
    private boolean restorePosition = false;
    /**
     * Gates every wallpaper entry point: the context item, the options item and both
     * setAsWallpaper and setAsPicture.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share context item, the share action in the options menu, and both share-intent
     * builders.
     */
    private boolean shareEnabled = false;
    /**
     * Serves both as the initial caption visibility and as the switch that keeps or removes the
     * captions menu item.
     */
    private boolean captionsDefault = true;

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set just before a wallpaper stream is written, so the receiver toasts only for changes
     * started here; it is cleared on failure or once the toast is shown.
     */
    private boolean wallpaperPending = false;

    /**
     * Current caption state, read by the adapter when it creates fragments and by the page
     * callbacks when they update them.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Passed to every fragment the adapter creates.
     */
    private PhotoSettings photoSettings = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery18402_activity_title);

        // A missing key falls back to true; onRestoreInstanceState reads the same key, so both
        // paths agree.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsDefault;
        }

        // Fetched before the adapter is attached below, because getItem hands this object to each
        // fragment it builds.
        photoSettings = PhotoSettings.getInstance(this);

        // Register the wallpaper change receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Pairs with unregisterReceiver in onDestroy; both use the same field instance.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current density, e.g. density 2.0 gives 32.0f, cast to
        // 32 px below.
        final float pageMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()
        );
        viewPager.setPageMargin((int) pageMargin );
        // Attaching the adapter lets the pager build fragments through getItem, which reads
        // captionsVisible and photoSettings, so both are set above.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePosition)
        {
            // -1 means "no position given", both when extras are absent and when the key is
            // missing.
            int position = -1;
            final Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1)
            {
                // Passing false jumps straight to the page with no scroll animation.
                viewPager.setCurrentItem(position, false);
            }
        }

        // Loaded once here and again from onDelayedAdLoad.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

	@Override
    public String [] getParentClassNamesArray()
	{
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery18402_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart and passes any other style
     * through, e.g. UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int retval = super.getDetailOverridesResId();
        if (retval == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            retval = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (retval == R.style.DetailOverrides_UnpinnedNoImage)
        {
            retval = R.style.DetailOverrides_PinnedNoImage;
        }
        return retval;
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
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Reads the caption flag before super restores the view hierarchy.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);


        if (outState != null)
        {
            // The key must match the reads in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Create a new header
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Create the various options
        if (wallpaperEnabled)
        {
            final int WALLPAPER_ITEM = 0;
            menu.add(1, WALLPAPER_ITEM, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            final int SHARE_ITEM = 0;
            menu.add(3, SHARE_ITEM, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int selectedPosition = viewPager.getCurrentItem();
        if (selectedPosition != -1)
        {
            // Group ids match those added in onCreateContextMenu; any other group goes to super.
            switch (item.getGroupId())
            {
                case 1:
                    // New wallpaper
                    if (wallpaperEnabled)
                    {
                        saveWithPermission();
                    }
                break;
                case 2: // Export
                break;
                case 3: // Share
                    if (shareEnabled)
                    {
                        Intent intent = createShareChooser(selectedPosition);
                        if (intent != null)
                        {
                            startActivity(intent);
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

    @Override public boolean onCreateOptionsMenu(final Menu menu)
	{
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // After inflation, items for features that are switched off are removed, and the share
        // action is added at runtime only when sharing is enabled.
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
        if (shareEnabled)
        {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Each handled item returns true so super does not act on it as well.
        switch (item.getItemId())
        {
            case (R.id.captions):
            {
                // The current page is updated with animation through updateFragmentAt, which can
                // create it if needed; the other pages are reached through the adapter's weak
                // references and change without animation, and cleared or absent references are
                // skipped.
                captionsVisible = !captionsVisible;

                // Notify all the existing photos that the caption-visibility has been changed
                int currentPage = this.viewPager.getCurrentItem();
                updateFragmentAt(currentPage, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    final WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    final PhotoViewerFragment photo = reference != null ? (PhotoViewerFragment) reference.get() : null;
                    if (i != currentPage && photo != null)
                    {
                        photo.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            }

            case (R.id.share):
            {
                int selectedPosition = this.viewPager.getCurrentItem();
                Intent intent = createShareChooser(selectedPosition);
                if (intent != null)
                {
                    startActivity(intent);
                }
            }
            return true;

            case (R.id.set_as_wallpaper):
            {
                saveWithPermission();
            }
            return true;


        }
		return super.onOptionsItemSelected(item);
    }

    /**
     * Stores request code 2, then: if write permission is missing and a rationale is due, shows a
     * dialog whose OK button makes the request; if missing without rationale, requests at once; if
     * already granted, sets the wallpaper immediately. A request result arrives in
     * onRequestPermissionsResult under case 2.
     */
    private void saveWithPermission()
    {
        final int PHOTO_VIEWER_PERMISSION_WRITE = 2;
        permissionRequestCode = PHOTO_VIEWER_PERMISSION_WRITE;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            // We need to request permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // We need to show a rationale dialog
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // One listener serves both buttons; only the positive one triggers the
                        // request, and cancel does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // Request permission
                            ActivityCompat.requestPermissions(Gallery18402.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                final String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, listener);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PHOTO_VIEWER_PERMISSION_WRITE);
            }
        }
        else
        {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener)
    {
        // Both buttons get the same listener, which filters on the button that was pressed.
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Read by the rationale dialog's deferred request; set on each call to saveWithPermission.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults)
    {
        switch (requestCode)
        {
            // Matches PHOTO_VIEWER_PERMISSION_WRITE. On a grant it uses the page current when the
            // result arrives; an empty result array (an interrupted request) or a denial does
            // nothing.
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    /**
     * Wraps the send intent in a chooser titled from resources; returns null when sharing is off
     * or the copy fails, and callers then skip startActivity.
     */
    private Intent createShareChooser(int position)
    {
        if (shareEnabled)
        {
            Intent intentShare = buildShareIntent(position);
            if (intentShare != null)
            {
                final String title = getString(R.string.share_using);
                return Intent.createChooser(intentShare, title);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds an ACTION_SEND for the photo at position by copying its asset into the app's private
     * files directory and exposing that copy through the FileProvider with a read grant. Any
     * exception during the copy or the Uri lookup yields null.
     */
    private Intent buildShareIntent(int position)
    {
        if (shareEnabled)
        {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetFile = getPhotoAssetPath(position);

            if (assetFile != "")
            {

                // The extension keeps its dot, e.g. "a.jpg" gives ".jpg".
                String extension = assetFile.substring(assetFile.lastIndexOf("."));
                // A millisecond timestamp plus the extension, e.g. "<millis>.jpg", keeps the file
                // names of separate shares distinct.
                final String fileName = System.currentTimeMillis() + extension;
                File fileToShare = new File(getFilesDir(), fileName);

                // Copy the picture from the assets to the files directory so it can be shared
                try
                {
                    byte [] buffer = new byte[1024];
                    int read;
                    try (InputStream in = getAssets().open(assetFile);
                         FileOutputStream fos = new FileOutputStream(fileToShare))
                    {
                        // Copies in 1 KB chunks; read returns -1 at end of stream, which stops the
                        // > 0 test.
                        while(( read = in.read(buffer, 0, 1024)) > 0)
                        {
                            fos.write(buffer, 0, read);
                        }
                    }

                    // The authority is the package name plus ".provider" and has to match the
                    // provider declared for this app.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", fileToShare);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    return intent;
                }
                catch (Exception e)
                {
                    return null;
                }
            }
        }
        return null;
    }

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // While dragging, both the page leaving (position) and the page entering (position + 1)
        // get the state; updateFragmentAt ignores out-of-range indexes, so the +1 on the last page
        // is harmless.
        updateFragmentAt(position, captionsVisible, false);

        updateFragmentAt(position + 1, captionsVisible, false);

    }

    @Override
	public final void onPageSelected(int position)
	{
        viewPager.currentView = null;

        updateFragmentAt(position, captionsVisible, false);
    }


    /**
     * The system sends this broadcast for any wallpaper change; the pending flag limits the
     * success toast to changes this activity started.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * Maps a pager index to an asset path under a fixed folder, e.g. index 0 with entry "a.jpg"
     * gives "Gallery18402/gallery_13/a.jpg". Out-of-range indexes and empty entries give "", which
     * callers check before use.
     */
    private String getPhotoAssetPath(int position)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery18402_photo_files);

        if (position >= 0 && position < photoFiles.length &&
                photoFiles[position] != "")
        {
            return "Gallery18402/gallery_13/" + photoFiles[position];
        }
        else
        {
            return "";
        }
    }

    /**
     * On Gingerbread or newer, or when the fallback helper reports that set-as is supported, this
     * hands off to the setAsPicture chooser. Otherwise it streams the asset straight into
     * WallpaperManager.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    ActivityFallbackHelper.isSetAsIntentSupported())
            {
                setAsPicture(position);
            }
            else
            {
                String assetFile = getPhotoAssetPath(position);
                if (assetFile != "")
                {
                    try
                    {
                        // Set before setStream so the resulting broadcast finds it true; the catch
                        // below resets it when the write fails.
                        wallpaperPending = true;

                        try (InputStream stream = getResources().getAssets().open(assetFile))
                        {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetFile);
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the asset to public storage, finds or creates its MediaStore entry and sends an
     * ACTION_ATTACH_DATA chooser carrying read and write grants. If no activity can take it, a
     * fallback activity is launched when one exists; otherwise the asset is written directly as
     * the wallpaper.
     */
    private void setAsPicture(int position)
    {
        if (wallpaperEnabled)
        {
            String assetFile = getPhotoAssetPath(position);
            if (assetFile != "")
            {
                Uri uri = exportPhoto(position, wallpaperEnabled);
                final File file = new File(uri.getPath());
                Uri mediaUri = getMediaStoreUri(this, file);

                if (mediaUri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String title = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(intent, title);
                    // NEW_TASK starts the chosen handler in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", assetFile);
                    AnalyticsTracker.trackEvent("Photo", "Set picture as");
                    try
                    {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException anf)
                    {
                        // Fallback order: the helper's activity first, then a direct
                        // WallpaperManager write with the same pending-flag handling as
                        // setAsWallpaper.
                        if (ActivityFallbackHelper.hasFallbackActivity())
                        {
                            ActivityFallbackHelper.startFallbackActivity(this);
                        }
                        else
                        {
                            try
                            {
                                if (assetFile != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;

                                        try (InputStream stream = getResources().getAssets().open(assetFile))
                                        {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        }
                                        getActivityTitleForAnalytics();
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetFile);
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe)
                            {
                                // ignored
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Looks the file up by its absolute path in the DATA column. An existing row yields
     * EXTERNAL_CONTENT_URI with the id appended, e.g. id 42 gives ".../42". No row but the file
     * exists inserts a row holding the path and returns its Uri. Otherwise it returns null. The
     * cursor is closed on every branch.
     */
    private static Uri getMediaStoreUri(Context context, File file)
    {
        String filePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists())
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

    private Uri exportPhoto(int position, boolean isWallpaper)
    {
        String assetFile = getPhotoAssetPath(position);
        if (assetFile != "")
        {
            Uri retval = null;
            // Parsing the relative asset path lets the last path segment serve as the file name,
            // e.g. "a.jpg".
            Uri uri = Uri.parse(assetFile);
            if (uri != null)
            {
                String filename = uri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        extension = filename.substring(filename.lastIndexOf("."));
                    }
                    else
                    {
                        extension = ".jpg";
                    }
                    filename = "wallpaper";
                }
                else if (filename == null || "".equals(filename))
                {
                    extension = ".jpg";
                    filename = "image";
                }
                try
                {

                    File exportDir;
                    // Froyo and later ask the platform for the public Pictures directory; older
                    // builds build the same path by hand from external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    {
                        exportDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_PICTURES), File.separator + "Fine Art - Volume 1");
                    }
                    else
                    {
                        exportDir = new File(Environment.getExternalStorageDirectory()
                                + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1");
                    }
                    if (!exportDir.exists()) {
                        exportDir.mkdirs();
                    }
                    String uriString = exportDir.getAbsolutePath();
                    if (uriString != null)
                    {
                        // Picks a free name, e.g. "wallpaper.jpg" already present gives
                        // "wallpaper1.jpg".
                        uriString = uniqueFileUri(uriString, filename, extension);
                    }
                    File file = null;
                    if (uriString != null)
                    {
                        retval = Uri.parse(uriString);
                        if (retval != null)
                        {
                            file = new File(retval.getPath());
                        }
                    }
                    if (file != null)
                    {
                        AssetFileDescriptor inFd = getResources().getAssets().openFd(assetFile);
                        copyAsset(inFd, file);

                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retval));
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // Removes a partly written copy before telling the user the operation failed.
                    new File(retval.getPath()).delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return retval;
        }
        else
        {
            return null;
        }
    }

    /**
     * Copies the descriptor's contents to dstFile through buffered streams in 8 KB chunks,
     * rethrowing copy errors to the caller; the finally block closes both streams whether or not
     * the copy succeeded.
     */
    private static void copyAsset(AssetFileDescriptor in, File dstFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            inputStream = new BufferedInputStream(in.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

            int nread;

            byte[] buf = new byte[8192];
            while ((nread = inputStream.read(buf)) != -1)
            {
                outputStream.write(buf, 0, nread);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileUri(final String directory, final String filename, final String extension)
    {
        // Appends a counter to the base name until no file of that name exists: name.ext, name1.ext, name2.ext, ...
        final String LOCATION_FILE = "file://";

        String hopefulName = filename + extension;

        File hopefulFile = new File(directory, hopefulName);

        int i = 0;
        while (hopefulFile.exists())
        {
            i++;
            hopefulName = filename + i + extension;
            hopefulFile = new File(directory, hopefulName);
        }

        return LOCATION_FILE + directory + File.separator + hopefulName;
    }

    /**
     * Page count and content come from the photo-files array; titles and captions are indexed in
     * parallel, so each needs at least as many entries as there are files.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        // Keep track of the fragments that we create, so we can update them when our state changes
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Clears the weak reference but leaves the map entry; the next instantiateItem at this
         * position replaces it.
         */
        @Override
        public final void destroyItem(android.view.ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> entry = fragmentRefs.get(position);
            if (entry != null)
            {
                entry.clear();
            }
        }

        /**
         * Records the fragment for its position; updateFragmentAt calls this to fetch the fragment
         * at a position, or build it through getItem.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // Remember each instantiated fragment so it can be updated later
            Object object = super.instantiateItem(container, position);

            if (object != null)
            {

                // Assumes getItem always builds a PhotoViewerFragment.
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                WeakReference<Fragment> entry = fragmentRefs.get(position);
                if (entry != null)
                {
                    entry.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

		/**
		 * Builds the fragment for a page from its asset path, title, caption, the current caption
		 * flag and the shared settings.
		 */
		@Override
        public final Fragment getItem(final int position)
		{
            // Get the photo names from the resource file
            Resources resources = getResources();
            if (resources != null)
            {
                String[] photos = resources.getStringArray(R.array.Gallery18402_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery18402_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery18402_photo_captions);

                if (photos != null && titles != null && captions != null)
                {
                    return PhotoViewerFragment.newInstance(
                        "Gallery18402/gallery_13/" + photos[position],
                        titles[position],
                        captions[position],
                        captionsVisible,
                        photoSettings);
                }
            }
            return null;
		}
		
        @Override
        public final int getCount()
		{
            return getResources().getStringArray(R.array.Gallery18402_photo_files).length;
		}
	}

    /**
     * Ignores positions outside 0 to count - 1, e.g. -1 or count itself; otherwise obtains the
     * fragment through the adapter and applies the caption state, animated only when requested.
     */
    private void updateFragmentAt(int position, boolean captionsVisible, boolean animate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = null;
            fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);

            if (fragment != null)
            {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }
}
