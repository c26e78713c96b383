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
import android.content.res.AssetManager;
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

public class Gallery18406 extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * One helper is shared by every instance through this static field.
     */
    private static MivorioActivity.ActivityHelper themeChecker = new MivorioActivity.ActivityHelper();

    /**
     * The currently-shown index, or -1 if not currently set.
     */
    int currentIndex = -1;
    /* So an index can be passed in. */
    private boolean openAtIndex = false;

    /* Request code used when asking for the storage permission */
    private int permissionRequestCode;

    /* Are options/features available? */
    private boolean canSetWallpaper = false;
    private boolean canShare = false;
    private boolean captionsDefault = true;
    /* Used when setting the wallpaper */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private boolean wallpaperPending = false;

    /* Used to track caption visibility */
    private boolean captionsVisible = captionsDefault;
    /* Used to hold settings */
    private PhotoSettings photoSettings = null;

    /* The View Pager and Adapter */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;

    private void ensureStoragePermissionThenSetWallpaper() {
        // Request code 2 is also passed literally below and matched by case 2 in
        // onRequestPermissionsResult. All three must change together.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener is attached to both dialog buttons, so only the
                        // positive button goes on to request the permission. Any other button does
                        // nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery18406.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
            }
        } else {
            // The permission is already held, so the wallpaper flow starts right away with the
            // page now showing.
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The pager adapter.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /* Keeps track of Fragment instances */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count comes from the file-name array alone. The titles and captions arrays
            // are read at the same index in getItem, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery18406_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            final Resources resources = Gallery18406.this.getResources();

            if (resources != null) {
                // Get information about the photo to load
                final String[] photoFiles = resources.getStringArray(R.array.Gallery18406_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery18406_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery18406_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {

                    // Return a new PhotoViewerFragment with the photo information
                    return PhotoViewerFragment.newInstance("Gallery18406/gallery_17/"
                            + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            photoSettings);
                }
            }

            // Returned only when resources or one of the arrays is unavailable.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // The superclass returns the fragment already attached at this position when there is
            // one, and only calls getItem otherwise. That is what lets updateFragment reach the
            // live page instead of a new copy.
            PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (fragment != null) {

                // Clear the entry (in case it exists)
                WeakReference<Fragment> cachedItem = fragmentCache.get(position);
                // The old weak reference is cleared before it is replaced, so any holder of the
                // previous entry sees null rather than a fragment the pager may have swapped out.
                if (cachedItem != null) {
                    cachedItem.clear();
                }

                // Add a new weak reference to it
                this.fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays but its reference is cleared. Code that reads fragmentCache must
            // expect both a missing key and a reference whose get() returns null.
            WeakReference<Fragment> cachedItem = fragmentCache.get(position);
            if (cachedItem != null) {
                cachedItem.clear();
            }
        }
    }

    /**
     * Copies the specified asset to the specified file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The copy runs in 8 KB chunks through buffered streams.
            byte[] buff = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int readLength;
            while ((readLength = in.read(buff)) != -1) {
                out.write(buff, 0, readLength);
            }
        } catch (IOException e) {
            // Failures are logged and then rethrown, so the caller decides what to do.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    /**
     * Scans for exported photos with the specified source file path and returns a content Uri.
     * If no media file is found, a new record will be inserted.
     *
     * @param context Context.
     * @param targetFile The file to search for on the MediaStore.
     * @return A content Uri for the specified file, otherwise {@code null}.
     */
    private static Uri findOrInsertMediaUri(Context context, File targetFile) {

        final String filePath = targetFile.getAbsolutePath();

        // The lookup matches the DATA column exactly against the absolute path, so the path must
        // be formed the same way as the one the export wrote.
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            final Uri mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            return mediaUri;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A new MediaStore row is inserted only for a file that exists on disk. A missing file
            // yields null, and setPictureAs then returns without starting anything.
            if (targetFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    /**
     * Returns a unique URI for a file with the specified name and extension in the specified
     * directory. If the specified file name and extension already exists in the specified
     * directory, an incremented number will be used in the file name.
     */
    private static String uniqueFileUri(String directoryPath, String fileName, String fileExtension) {

        String filename = fileName + fileExtension;
        File file = new File(directoryPath, filename);

        // The counter is appended straight after the base name with no separator. For "wallpaper"
        // and ".png", the names tried are wallpaper.png, then wallpaper1.png, wallpaper2.png, and
        // so on, until one does not exist.
        int i = 0;
        while (file.exists()) {
            filename = fileName + (++i) + fileExtension;
            file = new File(directoryPath, filename);
        }

        return "file://" + directoryPath + File.separator + filename;
    }
    /**
     * Builds and returns a share intent for the photo at the specified position.
     *
     * @return A share intent. Null if unable to create the intent.
     */
    private Intent buildShareIntent(int position) {
        // Sharing returns null whenever canShare is false. Callers check for null before starting
        // anything.
        if (canShare) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String imagePath = getPhotoPath(position);
            if (imagePath != "") {

                AssetManager assets = getAssets();

                // Creates a file in the app's private directory with a name from a calendar time
                // millis value
                String extension = imagePath.substring(imagePath.lastIndexOf("."));
                // The copy is named with the current time in milliseconds plus the asset's
                // extension, such as "<millis>.jpg". Repeated shares therefore write separate
                // files.
                String filename = System.currentTimeMillis() + extension;
                File outFile = new File(getFilesDir(), filename);

                // Copies the selected photo to the private directory
                try {
                    byte[] buffer = new byte[1024];

                    int count;
                    try (InputStream inputStream = assets.open(imagePath);
                            OutputStream outputStream = new FileOutputStream(outFile)) {
                        // Copying stops on the first read that returns 0 or -1.
                        while ((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
                            outputStream.write(buffer, 0, count);
                        }
                    }

                    // The content Uri is built with the authority "<package>.provider". A provider
                    // with that authority must be able to serve files from getFilesDir().
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);
                    // The read grant lets the receiving app open the content Uri without holding
                    // any storage permission of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;

                } catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }
    /**
     * Creates a share chooser intent for the photo at the specified position.
     *
     * @return A share intent. Null if unable to create the intent.
     */
    private Intent createShareChooser(int position) {
        if (canShare) {
            final Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }
    private String getPhotoPath(int index) {
        String result = "";

        // Get the file name that corresponds to the current photo
        String[] filenames = getResources().getStringArray(R.array.Gallery18406_photo_files);

        // Check that the index is within the array
        if (index >= 0 && index < filenames.length) {

            // Create the file path if a filename is available
            if (filenames[index] != "") {
                result = "Gallery18406/gallery_17/" + filenames[index];
            }
        }

        return result;
    }
    /**
     * Updates the specified view pager fragment
     *
     * @param position The position of the pager to update.
     * @param captionsVisible The updated visibility state of the captions element.
     * @param animate True if the fragment's visibility should be animated, otherwise false.
     */
    private void updateFragment(int position, boolean captionsVisible, boolean animate) {
        // Out-of-range positions are ignored, which also covers -1 and the page after the last
        // one.
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment =
                    (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    private void setWallpaper(int index) {

        if (!canSetWallpaper) {
            return;
        }

        // Older devices without chooser support set the wallpaper directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                || ActivityFallbackHelper.isSetAsIntentSupported()) {

            setPictureAs(index);

        } else {

            // Get the path to the currently-shown photo
            String imagePath = getPhotoPath(index);
            if (imagePath != "") {

                try {
                    // The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
                    // broadcast can be recognised as ours and produce the success toast.
                    wallpaperPending = true;

                    AssetManager assets = getResources().getAssets();
                    try (InputStream in = assets.open(imagePath)) {
                        WallpaperManager wm = WallpaperManager.getInstance(Gallery18406.this);
                        wm.setStream(in);
                    }

                    // The returned title is not used here.
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", imagePath);
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");

                } catch (IOException et) {
                    // The flag is reset on failure so that a later wallpaper change from elsewhere
                    // does not show a success toast.
                    wallpaperPending = false;
                    Toast.makeText(Gallery18406.this,
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Offers the currently-viewed photo to other apps through a "set as" chooser, setting it
     * as the wallpaper directly if no chooser can be started.
     *
     * @param index The index of the currently-displayed photo
     */
    private void setPictureAs(int index) {

        if (!canSetWallpaper) {
            return;
        }

        // Get the path to the currently-shown photo
        String imagePath = getPhotoPath(index);
        if (imagePath != "") {

            // Export the photo to a public location
            Uri exportedUri = exportPhoto(index, canSetWallpaper);

            // Find a media entry for the photo
            Uri mediaUri = findOrInsertMediaUri(this, new File(exportedUri.getPath()));

            // If one cannot be found, return
            if (mediaUri == null) {
                return;
            }

            // Start a new ATTACH_DATA activity
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(mediaUri, "image/*");
            // The MIME type is also put in as a plain "mimeType" extra, alongside the type set on
            // the intent, for receivers that read it from there.
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Displays a chooser dialog
            final Intent chooser = Intent.createChooser(intent,
                    getString(R.string.set_as_chooser_title));
            // Needed so the chooser can be started as its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();
            AnalyticsTracker.trackEvent("Photo", "Set picture as", imagePath);
            AnalyticsTracker.trackEvent("Photo", "Set picture as");

            try {
                // Try to start the activity, or fallback if necessary
                startActivity(chooser);
            }
            catch (ActivityNotFoundException e) {

                /* No activity can handle the chooser: use the fallback activity if there is one */
                if (ActivityFallbackHelper.hasFallbackActivity()) {

                    // When a fallback activity exists, the direct wallpaper write below is not
                    // attempted.
                    ActivityFallbackHelper.startFallbackActivity(this);

                } else {

                    try {
                        // Set the wallpaper directly instead.
                        if (imagePath != "") {
                            try {
                                wallpaperPending = true;

                                AssetManager assets = getResources().getAssets();
                                try (InputStream in = assets.open(imagePath)) {
                                    WallpaperManager wm = WallpaperManager.getInstance(Gallery18406.this);
                                    wm.setStream(in);
                                }

                                getActivityTitleForAnalytics();
                                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", imagePath);
                                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");

                            } catch (IOException et) {
                                wallpaperPending = false;
                                Toast.makeText(Gallery18406.this,
                                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (NullPointerException e2) {
                        // Ignore failures here
                    }
                }
            }
        }
    }

    /**
     * Exports the photo at the specified position to a public location.
     *
     * @return The Uri for the saved photo.
     */
    private Uri exportPhoto(int index, boolean forWallpaper) {

        // Get the asset path of the photo
        String photoPath = getPhotoPath(index);

        if (photoPath != "") {

            // Parses a path to a Uri
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {

                String requiredFileName = null;
                String requiredFileExtension = null;

                // Gets the Uri's last segment and its file extension
                requiredFileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, so "sunset.png" gives ".png". With
                // forWallpaper set, the base name becomes "wallpaper" and the extension is kept,
                // giving a first export named wallpaper.png.
                requiredFileExtension = requiredFileName.substring(requiredFileName.lastIndexOf("."));

                // If an image is being saved for setting the device wallpaper, do not use the
                // original filename.
                if (forWallpaper) {

                    if (requiredFileName != null && !"".equals(requiredFileName)) {
                        requiredFileExtension = requiredFileName.substring(requiredFileName.lastIndexOf("."));
                        requiredFileName = "wallpaper";

                    } else {
                        requiredFileName = "wallpaper";
                        requiredFileExtension = ".jpg";
                    }

                } else {
                    if (requiredFileName == null || "".equals(requiredFileName)) {
                        requiredFileName = "image";
                        requiredFileExtension = ".jpg";
                    }
                }

                // Get a public directory to save photos
                final File dir;
                // Exports go into a fixed subfolder of the shared Pictures directory. Both
                // branches resolve to the same place under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Fine Art - Volume 1");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures"
                            + File.separator + "Fine Art - Volume 1");
                }

                // Make a directory to save photos if one does not exist
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Create a unique file name
                String directoryPath = dir.getAbsolutePath();

                String uniqueUri = null;

                if (directoryPath != null) {
                    uniqueUri = uniqueFileUri(directoryPath, requiredFileName, requiredFileExtension);
                }
                Uri dest;
                if (uniqueUri != null) {
                    dest = Uri.parse(uniqueUri);
                } else {
                    dest = null;
                }
                File targetFile = null;

                if (dest != null) {
                    targetFile = new File(dest.getPath());
                }

                // If the target file is available and can be saved, export the original
                // file from the app assets to the public directory
                if (targetFile != null) {
                    try {
                        AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(fd, targetFile);

                        // The media scanner is told about the new file so it can be indexed.
                        // findOrInsertMediaUri also inserts a record itself if the scan has not
                        // happened yet.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
                        sendBroadcast(intent);

                    } catch (IOException ex) {
                        ex.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return dest;
            }
        }
        return null;
    }

    /**
     * One listener is passed to two builder calls, so its onClick has to tell the buttons apart by
     * the which argument.
     */
    private void showDialog(final String message, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        // Set the context menu title
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Group ids 1 and 3 are how onContextItemSelected tells these entries apart, since both
        // use item id 0.
        if (canSetWallpaper) {
            // Add Set as Wallpaper option
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            // Add Share option
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index = pager.getCurrentItem();
        // The group ids must match those given in onCreateContextMenu: 1 for wallpaper, 3 for
        // share. Group 2 is consumed without any action.
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        ensureStoragePermissionThenSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setWallpaper(pager.getCurrentItem());
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
            }
        }
    }

    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // This receiver fires for every wallpaper change on the device. The pending flag
            // limits the toast to changes started here, and it is cleared so the toast shows once.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the toolbar title
        setToolbarTitle(R.string.Gallery18406_activity_title);

        if (savedInstanceState != null) {
            // When the key is missing, the value falls back to true. The "CaptionState" key is
            // shared with onSaveInstanceState and onRestoreInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        photoSettings = PhotoSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired across
        // these lifecycle methods.
        this.registerReceiver(wallpaperReceiver, filter);

        // Set up the view pager
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // 16dp is converted to pixels for the current screen. At a density of 2.0 this gives 32px
        // between pages.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // Open at a passed-in position if enabled
        if (openAtIndex) {

            Bundle extras = getIntent().getExtras();
            int requestedIndex = -1;
            if (extras != null) {
                // Get the requested position
                requestedIndex = extras.getInt("index_position", -1);
            }

            // If a position was provided, open to that one.
            if (requestedIndex != -1) {
                // The page changes without animation. The index comes from the intent and is not
                // range-checked here.
                pager.setCurrentItem(requestedIndex, false);
            }
        }

        // Load the ad (immediate ad load)
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * During a scroll, both the current page and the next one are visible, so both are refreshed.
     * updateFragment ignores position + 1 past the last page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Update the current and next fragments
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

        // The pager's currentView is cleared before the newly selected page is refreshed.
        pager.currentView = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu resource
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Removes the Captions and wallpaper menu items if necessary
        if (menu != null) {

            // The captions toggle is offered only when captions start visible by default.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added at runtime with R.id.share, which is the id
        // onOptionsItemSelected matches.
        if (canShare) {
            // Add the menu entry if necessary, passing zero for the item's base ID.
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                    R.string.options_menu_share);

            // Show the share item in the action bar
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles interactions with the options menu.
     *
     * @param item
     *            The menu item selected
     * @return {@code true} if this method handled the event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action buttons
        switch (item.getItemId()) {
            case R.id.captions:
                // The flag is flipped before any fragment is updated, and every update below reads
                // the new value.
                captionsVisible = !captionsVisible;

                final int selectedIndex = pager.getCurrentItem();

                // Update the current caption
                updateFragment(selectedIndex, captionsVisible, true);

                // Iterate through the caches to update the other fragments
                for (int i = 0; i < adapter.getCount(); i++) {
                    // An entry can be absent for pages never built, or cleared for pages that were
                    // destroyed. Both cases give a null fragment, which is skipped below.
                    WeakReference<Fragment> cachedItem = adapter.fragmentCache.get(i);
                    PhotoViewerFragment fragment =
                            (PhotoViewerFragment) (cachedItem == null ? null : cachedItem.get());

                    // The selected page was already updated with animation above, so it is skipped
                    // here to avoid a second, unanimated update.
                    if (i != selectedIndex && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            case R.id.share:

                // Select the view pager's current position
                int currentIndex = pager.getCurrentItem();
                Intent share = createShareChooser(currentIndex);
                if (share != null) {
                    startActivity(share);
                }
                return true;
            case R.id.set_as_wallpaper:
                ensureStoragePermissionThenSetWallpaper();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()  {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This undoes the registration done in onCreate.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onRestoreInstanceState (Bundle bundle) {

        // The caption flag is restored before the superclass call, so it is already set if that
        // call ends up rebuilding any pages.
        if (bundle != null) {
            captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    /** Sets the photo viewer layout as the content view. */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Used only to label analytics events.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery18406_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected int getDetailOverridesResId() {

        int actualResId = super.getDetailOverridesResId();

        // The unpinned detail styles are swapped for their pinned counterparts. Any other style is
        // returned unchanged.
        if (actualResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            actualResId = R.style.DetailOverrides_PinnedWithBackgroundImage;

        } else if (actualResId == R.style.DetailOverrides_UnpinnedNoImage) {
            actualResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return actualResId;
    }
    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only when the shared helper reports a "material" theme.
        return themeChecker.isParentReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        return (getResources().getStringArray(R.array.activity_000_classes));
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Reload the ad into the content ad layout
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }
}
