/*
 * A swipeable photo viewer activity that pages through images stored as app assets, which are
 * listed by three parallel string-array resources: file names, titles and captions. A
 * FragmentStatePagerAdapter creates one viewer fragment per position and keeps weak references to
 * them by position, so that a caption toggle can reach fragments that already exist. The
 * captionsShown flag is read when pages are created, flipped from the options menu, pushed to
 * visible pages during paging, and saved and restored across recreation. Set-as-wallpaper first
 * asks for storage permission, then exports the asset to a public Pictures folder, resolves its
 * media-store Uri and offers an ACTION_ATTACH_DATA chooser; if that chooser cannot start,
 * WallpaperManager sets the image directly. Sharing copies the asset into internal storage and
 * sends a provider Uri through a send chooser, and a registered wallpaper-changed receiver shows a
 * success toast only while a wallpaper set started here is pending.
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

public class Gallery18401 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * The page count comes from the photo-files array, and each page is a PhotoViewerFragment
     * built by getItem.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position. destroyItem clears entries but does not remove them, so a key
         * can map to a cleared reference whose get() returns null, and every reader must
         * null-check the result.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        /**
         * After the superclass releases the page, its weak reference is cleared so the
         * caption-toggle loop skips it.
         */
        public final void destroyItem(final ViewGroup group, final int position, final Object object)
        {
            super.destroyItem(group, position, object);
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
            {
                ref.clear();
            }
        }

        public final int getCount()
        {
            // The resource is read on every call. getItem indexes the title and caption arrays
            // with the same position, so both need at least as many entries as this array.
            return getResources().getStringArray(R.array.Gallery18401_photo_files).length;
        }

        public final Fragment getItem(final int position)
        {
            final Resources resources = getResources();
            if (resources != null)
            {
                // The asset path is the fixed folder prefix plus the file name, e.g. name "c.jpg"
                // gives "Gallery18401/gallery_11/c.jpg". The current captionsShown is passed in,
                // so a newly created page starts with the current caption state.
                final String[] fileNames = resources.getStringArray(R.array.Gallery18401_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery18401_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery18401_photo_captions);
                if (fileNames != null && photoTitles != null && photoCaptions != null)
                    return PhotoViewerFragment.newInstance("Gallery18401/gallery_11/" + fileNames[position], photoTitles[position], photoCaptions[position], captionsShown, photoSettings);
            }
            // Reached only when no resources or arrays are available.
            return null;
        }

        /**
         * The superclass returns the fragment it already holds for this position or creates one
         * through getItem. This override records the result so the activity can reach it later.
         * Every item comes from getItem, so the cast to PhotoViewerFragment holds.
         */
        public final Object instantiateItem(final ViewGroup group, final int position)
        {
            final Object instantiated = super.instantiateItem(group, position);
            PhotoViewerFragment photoViewerFragment = null;
            if (instantiated != null)
            {
                photoViewerFragment = (PhotoViewerFragment) instantiated;
                // Any older reference for the position is cleared before being replaced, so the
                // map keeps at most one live reference per page.
                final WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return photoViewerFragment;
        }
    }

    /**
     * Sets the caption visibility on a fresh start. When false, onCreateOptionsMenu also removes
     * the captions toggle.
     */
    private boolean captionsDefault = true;
    /**
     * Written in onSaveInstanceState and read in both onCreate and onRestoreInstanceState.
     */
    private static final String CAPTION_KEY = "CaptionState";
    /**
     * Name of the int intent extra that selects the start page.
     */
    private static final String INDEX_KEY = "index_position";
    /**
     * Compared in onRequestPermissionsResult to pick out the wallpaper permission result.
     */
    private static final int STORAGE_PERMISSION_REQUEST_WALLPAPER = 2;

    int selectedIndex = -1;

    /**
     * Static, so all instances share one helper.
     */
    private static ActivityHelper parentChecker = new ActivityHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Java runs field initializers in textual order, and captionsDefault is declared above, so
     * this starts as true.
     */
    private boolean captionsShown = captionsDefault;

    /**
     * Assigned in onCreate before any page is created, so getItem passes a non-null value to
     * fragments.
     */
    private PhotoSettings photoSettings = null;

    // whether the set-as-wallpaper and share features are enabled
    private boolean wallpaperAllowed = false;
    /**
     * Each share path checks this flag again: the menu item, the context item and both intent
     * builders.
     */
    private boolean shareAllowed = false;

    /**
     * Read later by the rationale dialog's listener, after the user presses a button, to pass the
     * request code.
     */
    private int storageRequestCode;

    @Override
    protected int getDetailOverridesResId()
    {
        // Unpinned detail styles are swapped for their pinned counterparts, e.g. UnpinnedNoImage
        // becomes PinnedNoImage. Any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery18401_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label for analytics. The same "Photo" category is used in the
        // AnalyticsTracker events below.
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper using the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // The action applies to the page shown in the pager, whatever view opened the menu.
        final int selectedPhoto = pager.getCurrentItem();
        if (selectedPhoto != -1)
        {
            // Group ids must match those added in onCreateContextMenu: 1 for wallpaper and 3 for
            // share.
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperAllowed) {
                        requestStoragePermissionThenSetWallpaper();
                    }
                    // Returns true even when the feature is disabled, so the selection is consumed
                    // either way.
                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareAllowed) {
                        // createShareChooser returns null when sharing is off or the copy failed,
                        // and then nothing is started.
                        final Intent shareIntent = createShareChooser(selectedPhoto);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery18401_activity_title);
        // Saved state wins when present, and a missing key falls back to true.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTION_KEY, true) : captionsDefault;

        // Obtained before the adapter exists, because getItem hands it to every fragment.
        photoSettings = PhotoSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // configure the page view pager
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Converts 16 dp to pixels and truncates the result, e.g. at density 2.0 the gap is 32 px.
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        // The page callbacks below keep each page's caption state in step with captionsShown.
        pager.setOnPageChangeListener(this);

        // An extra value of -1 or a missing extra leaves the pager on its first page. Passing
        // false to setCurrentItem jumps there without a scroll animation.
        if (hasIndexExtra) {
            final Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt(INDEX_KEY, -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Loads a content ad into the layout's ad container. onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
    {
        // Items are added only for enabled features. Their group ids (1 and 3) are what
        // onContextItemSelected switches on.
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflates the full menu and then removes the items for disabled features.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareAllowed) {
            // Added with id R.id.share, which routes it to the share case in
            // onOptionsItemSelected, and shown as a toolbar action with an icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the same receiver object that onCreate registered.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestStoragePermissionThenSetWallpaper();
                return true;

            case R.id.captions:
                // The current page animates its caption change. Other live pages are updated
                // without animation in the loop below.
                captionsShown = !captionsShown;
                int position = pager.getCurrentItem();
                refreshFragmentAt(position, captionsShown, true);

                // Refresh other previously instantiated fragments without animating them.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    // A missing entry or a cleared reference both yield null, and the page is
                    // skipped.
                    final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null)
                    {
                        fragment = ref.get();
                    }
                    final PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    // The current page is skipped because refreshFragmentAt has already updated it
                    // with animation.
                    if (i != position && frag != null)
                    {
                        frag.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;

            case R.id.share:
                // Shares the page currently shown in the pager.
                final Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Scroll state changes need no handling.
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // While scrolling, update the captions of the visible pages.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Two pages can be on screen mid-scroll: position and the one after it. refreshFragmentAt
        // ignores position + 1 when it passes the last page.
        refreshFragmentAt(position, captionsShown, false);
        refreshFragmentAt(position + 1, captionsShown, false);
    }

    // A page became the current one.
    @Override
    public void onPageSelected(int position) {
        pager.currentView = null;
        // Brings the new page's caption state into line with captionsShown, without animation.
        refreshFragmentAt(position, captionsShown, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        // Only the wallpaper request is handled here. On a grant, the page current when the result
        // arrives is used, not the one from the request; a denial does nothing.
        if (requestCode == STORAGE_PERMISSION_REQUEST_WALLPAPER) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the caption flag again from the same bundle onCreate used, before the superclass
        // restores its own state.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean(CAPTION_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the state of the captions
        if (outState != null) {
            // Read back under CAPTION_KEY in onCreate and onRestoreInstanceState.
            outState.putBoolean(CAPTION_KEY, captionsShown);
        }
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
    protected void setContentView() {
        // onCreate casts R.id.pager to PhotoViewerPager's type PhotoViewPager and
        // R.id.contentAdLayout to LinearLayout, so this layout must provide those views with those
        // types.
        setContentView(R.layout.photo_main);
    }

    /**
     * Out-of-range positions are ignored, e.g. position + 1 on the last page from onPageScrolled.
     * The captionsShown parameter shadows the field of the same name.
     */
    private void refreshFragmentAt(int position, boolean captionsShown, boolean animateCaptions) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Force an instantiation of the fragment at this position and show
            // or hide the caption.
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsShown, animateCaptions);
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path. On a hit, it
     * builds a content Uri from _ID, e.g. id 42 gives EXTERNAL_CONTENT_URI plus "/42". Otherwise,
     * if the file exists, it inserts a row holding only the path and returns that Uri. Otherwise
     * it returns null. The cursor is closed in every branch where it is non-null.
     */
    private static Uri getMediaUriForFile(Context context, File file) {
        Uri uri = null;
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private boolean hasIndexExtra = false;

    private Uri exportPhotoToGallery(int position, boolean isWallpaper) {
        String photoName = null;
        String extension = null;
        String path = getPhotoAssetPath(position);
        if (path != "") {
            Uri photoUri = Uri.parse(path);
            if (photoUri != null) {
                photoName = photoUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".png".
                extension = photoName.substring(photoName.lastIndexOf("."));

                if (isWallpaper) {
                    if (photoName != null && !"".equals(photoName)) {
                        extension = photoName.substring(photoName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    photoName = "wallpaper";
                } else if (photoName == null || "".equals(photoName)) {
                    photoName = "image";
                    extension = ".jpg";
                }

                File pictureFolder;
                // API 8 and later use the public Pictures directory. Older builds build the same
                // path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fine Art - Volume 1");
                }
                else {
                    pictureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1");
                }
                if(!pictureFolder.exists()){
                    // mkdirs also creates any missing parent folders.
                    pictureFolder.mkdirs();
                }

                String photoFileUri = pictureFolder.getAbsolutePath();
                if (photoFileUri != null) {
                    photoFileUri = uniqueFileName(photoFileUri, photoName, extension);
                }
                Uri uri = null;
                File photoFile = null;
                if (photoFileUri != null) {
                    uri = Uri.parse(photoFileUri);
                    if (uri != null) {
                        photoFile = new File(uri.getPath());
                    }
                }

                if (photoFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(path), photoFile);
                        // Asks the media scanner to index the new file so it appears in galleries.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A partly written file is deleted before the failure toast is shown.
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return uri;
            }
        }

        return null;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, input
     * first. Errors are printed and rethrown so the caller's handler runs.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            for (int length = in.read(buffer); length != -1; length = in.read(buffer)) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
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

    private static String uniqueFileName(String dir, String fileName, String extension) {
        String filename = fileName + extension;
        File file = new File(dir, filename);
        int counter = 0;
        while (file.exists()) {
            counter++;
            filename = fileName + counter + extension;
            file = new File(dir, filename);
        }
        return "file://" + dir + File.separator + filename;
    }

    /**
     * Sets the wallpaper at once when storage write permission is already granted. Otherwise it
     * asks for the permission, showing a rationale dialog first if the platform requests one, and
     * the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissionThenSetWallpaper() {
        storageRequestCode = STORAGE_PERMISSION_REQUEST_WALLPAPER;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(final DialogInterface dialog, final int which) {
                                // The other button does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Only the OK button triggers the request. storageRequestCode
                                    // was stored before the dialog opened.
                                    ActivityCompat.requestPermissions(Gallery18401.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storageRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_REQUEST_WALLPAPER);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton(android.R.string.ok, listener).
                setNegativeButton(android.R.string.cancel, listener).
                create().show();
    }

    /**
     * Copies the asset into the app's internal files directory under a timestamp name with the
     * original extension, e.g. time 12345 and ".jpg" give "12345.jpg". It then wraps the file in a
     * provider Uri with authority package name plus ".provider" and grants read access to the
     * receiver. Any exception during this yields null.
     */
    private Intent buildShareIntent(int position) {
        if (shareAllowed) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String path = getPhotoAssetPath(position);
            if (path != "") {
                String extension = path.substring(path.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File newFile = new File(getFilesDir(), fileName);
                try {
                    byte[] buffer = new byte[1024];
                    int n;
                    try (InputStream in = getAssets().open(path);
                            FileOutputStream fos = new FileOutputStream(newFile)) {
                        // read returns -1 at end of stream, which ends the loop.
                        while ((n = in.read(buffer, 0, 1024)) > 0) {
                            fos.write(buffer, 0, n);
                        }
                    }
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", newFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    /**
     * Wraps the send intent in a chooser. Returns null when sharing is disabled or the intent
     * could not be built.
     */
    private Intent createShareChooser(int position) {
        if (shareAllowed) {
            Intent shareItem = buildShareIntent(position);
            if (shareItem != null) {
                return Intent.createChooser(shareItem, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns the asset path for a valid position, or "" for an out-of-range position, which
     * callers treat as no photo.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoAssets = getResources().getStringArray(R.array.Gallery18401_photo_files);
        if (position >= 0 && position < photoAssets.length && photoAssets[position] != "") {
            return "Gallery18401/gallery_11/" + photoAssets[position];
        }
        return "";
    }

    /**
     * An inner, non-static class, so it can read and reset the activity's wallpaperPending flag.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // A toast shows only after a wallpaper set started here, and the flag is reset so
            // later broadcasts from other sources stay silent.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    /**
     * The single instance that onCreate registers and onDestroy unregisters. Both calls need this
     * same object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Set just before a direct WallpaperManager set, and reset when that set fails or after the
     * first change broadcast.
     */
    private boolean wallpaperPending = false;

    /**
     * On API 9 and later, or when the set-as intent is supported, it goes through the chooser path
     * in setPictureAs. Otherwise it streams the asset straight into WallpaperManager and logs
     * analytics events on success.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityFallbackHelper.isSetAsIntentSupported()) {
                setPictureAs(position);
            } else {
                String path = getPhotoAssetPath(position);
                if (path != "") {
                    try {
                        // Raised before setStream so the receiver finds it set when the change
                        // broadcast arrives.
                        wallpaperPending = true;
                        try (final InputStream in = getResources().getAssets().open(path)) {
                            final WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(in);
                        }
                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", path);
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                    } catch (final IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo, resolves its media-store Uri and offers an ACTION_ATTACH_DATA chooser in
     * a new task. If no activity can take the chooser, it starts the fallback activity when one
     * exists, or else sets the wallpaper directly.
     */
    private void setPictureAs(int position) {
        if (wallpaperAllowed) {
            String path = getPhotoAssetPath(position);
            if (path != "") {
                // Inside this branch wallpaperAllowed is true, so the export always uses wallpaper
                // naming.
                Uri uri = exportPhotoToGallery(position, wallpaperAllowed);
                // Turns the exported file Uri back into a File to find or create its media-store
                // row. A null result skips the chooser entirely.
                Uri mediaUri = getMediaUriForFile(this, new File(uri.getPath()));
                if (mediaUri != null) {
                    final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(mediaUri, "image/*");
                    // The MIME type is also sent as a "mimeType" extra, alongside the type set on
                    // the intent.
                    attachIntent.putExtra("mimeType", "image/*");
                    String title = getString(R.string.set_as_chooser_title);
                    // The read and write grants let the receiving app access the media Uri.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(attachIntent, title);
                    // Starts the chooser in a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", path);
                    AnalyticsTracker.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // Entered only when startActivity finds no activity for the chooser.
                        if (ActivityFallbackHelper.hasFallbackActivity()) {
                            ActivityFallbackHelper.startFallbackActivity(this);
                        } else {
                            try {
                                // No app handles "set as", so set the wallpaper directly.
                                if (path != "") {
                                    try {
                                        // Same direct-set sequence as in setAsWallpaper. The flag
                                        // is raised first so the receiver's toast fires.
                                        wallpaperPending = true;
                                        try (final InputStream in = getResources().getAssets().open(path)) {
                                            final WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            wpm.setStream(in);
                                        }
                                        getActivityTitleForAnalytics();
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", path);
                                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                    } catch (final IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }
}
