/*
 * Shows a swipeable full-screen photo gallery whose images are app assets listed in a string array
 * resource, with one PhotoViewerFragment per page, a caption toggle, sharing and a
 * set-as-wallpaper action. Menu and context-menu choices act on the pager's current page. The
 * wallpaper path first checks storage write permission, then copies the asset into the public
 * pictures folder, registers it with the media store and offers an attach-data chooser; older
 * devices instead write the asset straight into WallpaperManager. captionsShown is the shared
 * caption state: it is saved and restored across recreation, passed into newly built fragments,
 * and pushed into live ones through the adapter's weak references.
 */
package com.mivorio.dev260217.app246650;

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
import android.util.DisplayMetrics;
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

public class Gallery18410 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private boolean hasIndexExtra = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; it only shows its success toast while
     * wallpaperPending is true.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a direct WallpaperManager write, and reset either by the receiver after
     * the change broadcast or by the IOException handler, so the success toast appears once per
     * attempt.
     */
    private boolean wallpaperPending = false;
    /**
     * Initialised from captionsDefault, which is declared above it and so already holds true here;
     * onCreate then overwrites it from saved state.
     */
    private boolean captionsShown = captionsDefault;
    private PhotoSettings photoSettings = null;
    /**
     * Static, so one ActivityHelper is shared by every instance of this activity.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    // Copies the photo asset into the public pictures folder and returns its file URI.
    private Uri saveToPictures(int position, boolean forWallpaper) {
        // An empty path means the position is outside the resource array, and the method then
        // returns null without touching storage.
        String assetPath = this.getPhotoAssetPath(position);
        File targetFile = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                String extension = baseName.substring(baseName.lastIndexOf("."));
                // Wallpaper copies always get the base name wallpaper and keep the asset's
                // extension: an asset ending in /sunset.png becomes wallpaper.png, or
                // wallpaper1.png when that file already exists.
                if (forWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }

                File directory;
                // Level 8 and above uses the platform's public pictures directory; older releases
                // build the same Pictures subfolder path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    directory = new File(directory, File.separator + "Fine Art - Volume 1");
                } else {
                    File storageRoot = Environment.getExternalStorageDirectory();
                    directory = new File(storageRoot + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1");
                }

                // The result of mkdirs is not checked, so a directory that can't be created only
                // surfaces later as an IOException from the copy.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String targetPath = directory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFileUri(targetPath, baseName, extension);
                }

                Uri targetUri;
                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                } else {
                    targetUri = null;
                }

                if (targetFile != null) {
                    try {
                        // The scan broadcast asks the media scanner to index the new file so other
                        // apps can see it. An IOException skips the broadcast and is printed, the
                        // partly written file is deleted and a failure toast is shown; the computed
                        // URI is still returned, but no file stands behind it, so the media lookup
                        // finds nothing and the chooser is not opened.
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), targetFile);
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return targetUri;
            }
        }

        return null;
    }

    // Looks up the media store entry for the file, inserting one if none exists yet.
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Matches on the _data column, which holds the absolute file path; the first matching
        // row's _id is appended to the external images content URI, so id 42 gives
        // .../images/media/42.
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }

        if (cursor != null) {
            cursor.close();
        }

        // With no row yet, a row holding just the path is inserted, but only for a file that
        // exists; a missing file yields null.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);

        int counter = 0;
        for (; file.exists(); file = new File(directory, fileName)) {
            ++counter;
            fileName = baseName + counter + extension;
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Gate for both wallpaper menu entries. When write permission is already granted, it goes
     * straight to setAsWallpaper on the current page. Otherwise the request ends in
     * onRequestPermissionsResult with request code 2, which resumes the same action.
     */
    private void checkStoragePermission() {
        // The dialog listener below reads this field, so it must be set before the dialog can be
        // answered.
        this.storagePermissionRequestCode = 2;
        // This branch runs when the permission is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                this.showRationaleDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests; other buttons just dismiss the dialog
                        // without requesting.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery18410.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery18410.this.storagePermissionRequestCode);
                        }

                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    /**
     * Positions outside 0..count-1 are ignored, which lets callers pass position + 1 on the last
     * page. instantiateItem returns the existing fragment or creates one, and also records it in
     * fragmentRefs.
     */
    private void refreshFragment(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }

    }

    /**
     * Streams the asset through an 8 KB buffer until read returns -1. Any IOException is printed
     * and rethrown to the caller, and the streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));

            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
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
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    // Copies the photo into internal storage and wraps it in a share intent.
    private Intent buildShareIntent(int position) {
        // Returns null when sharing is off, when the position has no asset, or when any step of
        // the copy or URI lookup throws.
        if (this.shareEnabled) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String assetPath = this.getPhotoAssetPath(position);
            if (assetPath != "") {
                // The copy is named by the current time in milliseconds plus the asset's
                // extension, e.g. 12345.jpg, so shares made at different milliseconds get distinct
                // files in the app's private files directory.
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(this.getFilesDir(), fileName);

                try {
                    byte[] buffer = new byte[1024];
                    try (InputStream input = this.getAssets().open(assetPath);
                         FileOutputStream output = new FileOutputStream(file)) {
                        while (true) {
                            int read = input.read(buffer, 0, 1024);
                            // read returns -1 at end of stream, which this <= 0 test stops on.
                            if (read <= 0) {
                                break;
                            }

                            output.write(buffer, 0, read);
                        }
                    }

                    // The file lives in private storage, so it is handed out as a content URI
                    // under the package name plus .provider; the flag grants the receiving app read
                    // access to that URI.
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled from share_using, and gives null whenever
     * buildShareIntent does.
     */
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent intent = this.buildShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Reads the resource array on every call. Position 0 with entry a.jpg gives
     * Gallery18410/gallery_25/a.jpg, and an out-of-range position gives the empty string, which
     * callers test for.
     */
    private String getPhotoAssetPath(int position) {
        String[] files = this.getResources().getStringArray(R.array.Gallery18410_photo_files);
        if (position >= 0 && position < files.length && files[position] != "") {
            return "Gallery18410/gallery_25/" + files[position];
        }

        return "";
    }

    /**
     * On API 9 and up, or when ActivityFallbackHelper reports support, the wallpaper goes through
     * setAsPicture's chooser; only other devices write the asset directly.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityFallbackHelper.isSetAsIntentSupported()) {
                this.setAsPicture(position);
            } else {
                String assetPath = this.getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast
                        // that follows finds it set and shows the success toast.
                        this.wallpaperPending = true;
                        try (InputStream input = this.getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(input);
                        }
                        this.getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    /**
     * Relies on storage write permission, since it first copies the asset into the public pictures
     * folder and then resolves a media store URI for that copy; with no media URI nothing is
     * shown.
     */
    private void setAsPicture(int position) {
        if (this.wallpaperEnabled) {
            String assetPath = this.getPhotoAssetPath(position);
            if (assetPath != "") {
                Uri savedUri = this.saveToPictures(position, this.wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(savedUri.getPath()));
                if (mediaUri != null) {
                    // ATTACH_DATA with an image URI lets the user pick an app to use the picture
                    // in. The flags grant read and write URI access, and the new-task flag on the
                    // chooser lets it start as its own task.
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", assetPath);
                    AnalyticsTracker.trackEvent("Photo", "Set picture as");

                    try {
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // The helper's fallback takes precedence and ends the method whenever it
                        // applies.
                        if (ActivityFallbackHelper.hasFallbackActivity()) {
                            ActivityFallbackHelper.startFallbackActivity(this);
                            return;
                        }

                        // No app handles the chooser: set the wallpaper directly.
                        try {
                            if (assetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    try (InputStream input = this.getResources().getAssets().open(assetPath)) {
                                        WallpaperManager.getInstance(this).setStream(input);
                                    }
                                    this.getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", assetPath);
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException ioException) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException nullPointerException) {
                        }
                    }

                }
            }
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Refreshes the page at position and the one after it without animation, so both pages an
     * offset between them can show carry the current caption state.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.refreshFragment(position, this.captionsShown, false);
        this.refreshFragment(position + 1, this.captionsShown, false);
    }

    /**
     * Clears the pager's currentView and applies the caption state to the page at position.
     */
    @Override
    public final void onPageSelected(int position) {
        this.pager.currentView = null;
        this.refreshFragment(position, this.captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery18410_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the unpinned detail styles for their pinned counterparts and passes any other style id
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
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
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The group ids match those onCreateContextMenu adds: 1 is wallpaper and 3 is share. Group 2
     * is consumed without action, and other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        boolean handled;
        if (currentItem != -1) {
            handled = true;
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent intent = this.createShareChooser(currentItem);
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery18410_activity_title);
        boolean showCaptions;
        // Saved state wins over captionsDefault, and a bundle without the key falls back to true.
        if (savedInstanceState != null) {
            showCaptions = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            showCaptions = this.captionsDefault;
        }

        this.captionsShown = showCaptions;
        this.photoSettings = PhotoSettings.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole life
        // of the activity, not only while it is visible.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperChangedReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // The 16 dp gap between pages is converted to pixels; at density 2.0 that
        // is 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, metrics);
        this.pager.setPageMargin(pageMargin);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // Only when hasIndexExtra is set does the intent's index_position extra choose the
        // starting page; -1, the default, leaves the pager where it starts.
        if (this.hasIndexExtra) {
            Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }

            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    /**
     * Items are added only for enabled features, each under its own group id, which
     * onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * The captions item is removed when captionsDefault is false, and the wallpaper item when
     * wallpaper is disabled. The share item is not in the inflated menu; it is added in code as an
     * always-shown action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int currentItem = this.pager.getCurrentItem();
        switch (item.getItemId()) {
            // The toggle animates only the current page. Every other fragment still reachable
            // through its weak reference is updated without animation, and fragments built later
            // read captionsShown in getItem.
            case R.id.captions:
                this.captionsShown ^= true;
                this.refreshFragment(currentItem, this.captionsShown, true);

                for (int index = 0; index < this.pagerAdapter.getCount(); ++index) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
                    if (reference != null) {
                        fragment = reference.get();
                    }

                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (index != currentItem && photoFragment != null) {
                        photoFragment.setCaptionsVisible(this.captionsShown, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Unlike the context menu, this entry does not recheck wallpaperEnabled;
                // onCreateOptionsMenu removes the item when wallpaper is disabled.
                this.checkStoragePermission();
                break;
            case R.id.share:
                Intent intent = this.createShareChooser(this.pager.getCurrentItem());
                if (intent != null) {
                    this.startActivity(intent);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 is the one checkStoragePermission uses. The wallpaper action resumes only
     * when the first result is 0 (granted), and is dropped silently otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Reads the caption flag before super restores the views, with true as the fallback.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the caption flag under the same CaptionState key that onCreate and
     * onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsShown);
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
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Set to 2 by checkStoragePermission and read by its rationale dialog listener.
     */
    private int storagePermissionRequestCode;
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        /**
         * Receives every wallpaper change broadcast, but only shows the toast while
         * wallpaperPending shows this activity started the change. It then clears the flag, so
         * later changes stay silent.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery18410.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery18410.this.wallpaperPending = false;
            }

        }
    }

    /**
     * The page count comes from the photo files array. fragmentRefs maps page positions to weak
     * references of the created fragments, so the activity can reach live fragments without
     * keeping them from being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Clears the reference at the destroyed position so a stale fragment is not updated later;
         * the map entry itself stays.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }

        }

        @Override
        public final int getCount() {
            return Gallery18410.this.getResources().getStringArray(R.array.Gallery18410_photo_files).length;
        }

        /**
         * Files, titles and captions are parallel arrays indexed by position, so titles and
         * captions need at least as many entries as the files array that getCount reports.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery18410.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery18410_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery18410_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery18410_photo_captions);
                if (files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery18410/gallery_25/" + files[position], titles[position], captions[position], Gallery18410.this.captionsShown, Gallery18410.this.photoSettings);
                }
            }

            return null;
        }

        /**
         * Replaces any older reference at this position with one to the fragment the superclass
         * returns, whether it was reused or newly built.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
