/*
 * Shows a swipeable, full-screen set of photos read from the app's assets, whose file names,
 * titles and captions come from three parallel string arrays, and offers a caption toggle, sharing
 * and setting a photo as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per array
 * entry and keeps weak references to them, so the page listeners and the captions menu item can
 * push the shared captionsVisible state to each live page. Sharing copies the asset into internal
 * storage and hands it out through a FileProvider URI. Setting a wallpaper first passes a
 * storage-permission check, then copies the asset into the public Pictures folder for a "set as"
 * chooser, or writes it to WallpaperManager directly. A broadcast receiver registered in onCreate
 * and unregistered in onDestroy turns the wallpaperPending flag into a success toast.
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

public class Gallery18407 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this screen shares it; it is used only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper navigationChecker = new MivorioActivity.ActivityHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;

    /**
     * Gates reading the "index_position" extra in onCreate; while false the pager opens on its
     * default first page.
     */
    private boolean hasIndexPosition = false;
    /**
     * Both flags gate the menu entries and also the action methods themselves, so an action
     * invoked while its flag is false does nothing.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    /**
     * captionsDefault sets the starting caption state and decides whether the captions menu item
     * is kept; captionsVisible is the live state, pushed to every fragment and saved across
     * recreation.
     */
    private boolean captionsDefault = true;
    private boolean captionsVisible = captionsDefault;
    /**
     * checkStoragePermission sets this to 2 before any request, and onRequestPermissionsResult
     * matches the literal 2, so the two must stay equal.
     */
    private int permissionRequestCode;
    private PhotoSettings photoSettings = null;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * True only between starting a direct WallpaperManager write and either its failure or the
     * next wallpaper-changed broadcast.
     */
    private boolean wallpaperPending = false;

    /**
     * Shows the success toast only when this activity started the change, then clears the flag so
     * later wallpaper changes stay silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery18407.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery18407.this.wallpaperPending = false;
            }
        }
    }

    /**
     * While a page is dragged, both it and the next page are on screen, so both get the current
     * caption state without animation; position + 1 past the last page is ignored by
     * updateFragment.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's currentView is cleared on every selection, before the newly selected page's
        // fragment is refreshed.
        pager.currentView = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Inflates the full menu, then removes the captions and wallpaper items when their flags are
     * off.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code rather than inflated and shown as an action (always)
        // with its own icon.
        if (shareEnabled) {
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

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Flips the shared state, animates the change on the visible page and applies it without
        // animation to every other cached page; pages whose weak reference is missing or already
        // cleared are skipped and pick up the state when next created.
        if (menuItem.getItemId() == R.id.captions) {
            captionsVisible = !captionsVisible;
            int currentItem = pager.getCurrentItem();
            updateFragment(currentItem, captionsVisible, true);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                WeakReference<Fragment> weakReference = pagerAdapter.fragmentCache.get(i);
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) (weakReference == null ? null : weakReference.get());
                if (i != currentItem && photoViewerFragment != null) {
                    photoViewerFragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;
        }
        // A null chooser means sharing is off or the file copy failed, so nothing is started but
        // the item still counts as handled.
        if (menuItem.getItemId() == R.id.share) {
            Intent chooser = createShareChooser(pager.getCurrentItem());
            if (chooser != null) {
                startActivity(chooser);
            }
            return true;
        }
        // Wallpaper work always starts with the permission check, which calls setAsWallpaper once
        // access is available.
        if (menuItem.getItemId() == R.id.set_as_wallpaper) {
            checkStoragePermission();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Entries are told apart by group id (1 for wallpaper, 3 for share); both use item id 0, so
     * onContextItemSelected switches on the group.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = pager.getCurrentItem();
        // Falls back to the default handling when the pager reports no current page.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermission();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent chooser = createShareChooser(currentItem);
                    if (chooser != null) {
                        startActivity(chooser);
                        break;
                    }
                }
                break;
            // Groups not added by this screen go to the default handling, which decides the return
            // value.
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Returns null when sharing is disabled or buildShareIntent failed, and callers then skip
     * startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Copies the asset into the app's internal files directory under the current millisecond time
     * plus the original extension, so a photo "p.png" becomes a file named "<millis>.png", then
     * attaches a FileProvider URI for it with the authority packageName + ".provider".
     */
    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // The extension includes the dot, taken from the last "." in the asset path.
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);
                int read;
                try {
                    byte[] buffer = new byte[1024];
                    try (InputStream input = getAssets().open(photoPath);
                            FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        // Copies in 1024-byte chunks and stops at the first read that returns 0 or
                        // -1.
                        do {
                            read = input.read(buffer, 0, buffer.length);
                            if (read > 0) {
                                fileOutputStream.write(buffer, 0, read);
                                continue;
                            }
                        } while (read > 0);
                    }
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // Grants read permission on the stream URI to the app that receives the
                    // share.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", contentUri);
                    return intent;
                } catch (Exception e) {
                    // Any failure in copying or building the URI yields null, so the share is
                    // dropped without a message.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns "" for positions outside the array or for empty entries, and callers test for ""
     * before opening any asset; for example, entry "p.jpg" at position 0 becomes
     * "Gallery18407/gallery_19/p.jpg", the same prefix getItem uses.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery18407_photo_files);
        if (position < 0 || position >= photoFiles.length || photoFiles[position] == "") {
            return "";
        }
        return "Gallery18407/gallery_19/" + photoFiles[position];
    }

    /**
     * On API level 9 and above, or when the fallback helper reports "set as" support, this hands
     * off to the chooser path in setPictureAs; only otherwise does it write the asset bytes
     * straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityFallbackHelper.isSetAsIntentSupported()) {
                setPictureAs(position);
                return;
            }
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Set before setStream so the wallpaper-changed broadcast that the write
                    // triggers finds the flag already true.
                    wallpaperPending = true;
                    try (InputStream input = getResources().getAssets().open(photoPath)) {
                        WallpaperManager.getInstance(this).setStream(input);
                    }
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    // Cleared on failure so a later, unrelated wallpaper change does not show the
                    // success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the photo to the public Pictures folder, resolves or creates its MediaStore row, and
     * offers it through an ATTACH_DATA chooser. If no activity can take the chooser, it starts the
     * helper's fallback activity when one exists, or else writes the wallpaper directly just as
     * setAsWallpaper does.
     */
    private void setPictureAs(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                Uri savedUri = saveImageToPictures(position, wallpaperEnabled);
                Uri mediaStoreUri = getMediaStoreUri(this, new File(savedUri.getPath()));
                if (mediaStoreUri != null) {
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants both read and write URI permission to the receiving app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
                    AnalyticsTracker.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                    }  catch (ActivityNotFoundException e) {
                        if (ActivityFallbackHelper.hasFallbackActivity()) {
                            ActivityFallbackHelper.startFallbackActivity(this);
                            return;
                        }
                        try {
                            if (!(photoPath == "")) {
                                try {
                                    wallpaperPending = true;
                                    try (InputStream input = getResources().getAssets().open(photoPath)) {
                                        WallpaperManager.getInstance(this).setStream(input);
                                    }
                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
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

    /**
     * Builds the destination name: for wallpapers the base becomes "wallpaper" with the original
     * extension (for example "p.jpg" becomes "wallpaper.jpg", or "wallpaper1.jpg" if that file
     * exists), and other images keep their original name. The uri is assigned before the copy, so
     * it is returned whether or not the copy succeeds.
     */
    private Uri saveImageToPictures(int position, boolean forWallpaper) {
        Uri uri = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (forWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File file;
                // Both branches point at the "Fine Art - Volume 1" subfolder of Pictures: API
                // level 8 and above asks the platform for the public Pictures directory, while
                // older builds put the path together under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Fine Art - Volume 1");
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1");
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
                String absolutePath = file.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileName(absolutePath, lastPathSegment, extension);
                }
                if (absolutePath != null) {
                    Uri fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    } else {
                        file = null;
                    }
                    uri = fileUri;
                } else {
                    file = null;
                }
                if (file != null) {
                    try {
                        // The asset is opened as a file descriptor and copied. The media-scanner
                        // broadcast with the file URI then asks the system to index the new image,
                        // so getMediaStoreUri can find it.
                        copyAsset(getResources().getAssets().openFd(photoPath), file);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A copy that fails partway is deleted so no truncated image is left in
                        // Pictures.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Streams the asset to the file through 8192-byte buffered reads until end of stream. Both
     * streams are closed in finally, and any IOException is printed and rethrown so the caller can
     * delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream bufferedInputStream = null;
        OutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    private static String uniqueFileName(String directoryPath, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directoryPath, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directoryPath, fileName);
        }
        return "file://" + directoryPath + File.separator + fileName;
    }

    /**
     * Looks up the image row whose _data equals the file's absolute path and builds its content
     * URI from the _id; if there is none and the file exists, it inserts a row holding that path
     * and returns the resulting URI; otherwise it returns null. The cursor is closed on both query
     * paths.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return null;
    }

    /**
     * If storage access is already granted, it acts on the current page at once. Otherwise it
     * either shows a rationale dialog first or requests access directly, and the answer arrives in
     * onRequestPermissionsResult under code 2.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    // Only the positive button requests; any other button closes the dialog without
                    // requesting.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery18407.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery18407.this.permissionRequestCode);
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        }
    }

    /**
     * Only one permission is requested, so only the first result is checked; a denial does nothing
     * further.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
                return;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        // The same listener serves both buttons and tells them apart by the button id it receives.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Going through instantiateItem returns the fragment already attached for this position
     * instead of building a new one; out-of-range positions are ignored, so callers may pass
     * position + 1 on the last page.
     */
    private void updateFragment(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Going through instantiateItem returns the fragment already attached for this
            // position instead of building a new one; out-of-range positions are ignored, so
            // callers may pass position + 1 on the last page.
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * The page count always follows the length of the file-name array. fragmentCache holds a weak
     * reference per position so the captions toggle can reach live pages without keeping them from
     * being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap();

        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery18407_photo_files).length;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already kept for this position or, failing that,
            // one built by getItem.
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (photoViewerFragment != null) {
                // Any earlier reference for this position is cleared before being replaced.
                WeakReference weakReference = this.fragmentCache.get(Integer.valueOf(position));
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentCache.put(Integer.valueOf(position), new WeakReference(photoViewerFragment));
            }
            return photoViewerFragment;
        }

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Reads the three parallel arrays at the same index, so the titles and captions arrays
         * must be at least as long as the file array. New fragments get the current
         * captionsVisible, so pages created after a toggle start in the toggled state.
         */
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery18407_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery18407_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery18407_photo_captions);
                if (!(files == null || titles == null || captions == null)) {
                    return PhotoViewerFragment.newInstance("Gallery18407/gallery_19/" + files[position], titles[position], captions[position], captionsVisible, photoSettings);
                }
            }
            return null;
        }

        /**
         * The weak reference is cleared but its map entry stays, so later lookups for this
         * position get null until the page is instantiated again.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference weakReference = this.fragmentCache.get(Integer.valueOf(position));
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery18407_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and passes any other style
     * through unchanged.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key.
        return navigationChecker.isParentReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Caption state is restored before the adapter is created, so the first fragments built by
     * getItem use it. The receiver registered here is unregistered in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery18407_activity_title);
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }
        photoSettings = PhotoSettings.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp page gap to pixels, e.g. 32 px on a screen with density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        int position = -1;
        // A missing extra leaves position at -1, and the pager then keeps its default page.
        if (hasIndexPosition) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }
        // Loads the content ad into the layout's ad container once the pager is set up.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the caption state before calling super, defaulting to visible when the key is missing.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reloads the content ad into the same container when the base class signals a delayed load.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the caption state under "CaptionState", the key read back in onCreate and
     * onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is registered for the whole life
        // of the activity.
        unregisterReceiver(this.wallpaperReceiver);
    }
}
