/*
 * Shows bundled photo assets in a swipeable pager, where each page's file, title and caption come
 * from three parallel string arrays read at the same position. A caption flag is shared by every
 * page: the options menu flips it, it is passed to new pages and saved with the instance state.
 * The current photo can be shared by copying it into internal storage and exposing it through a
 * file provider. It can also be set as wallpaper, which first asks for storage permission and then
 * copies the image to public storage and opens an attach-data chooser, or writes the wallpaper
 * directly. A receiver registered in onCreate and unregistered in onDestroy shows a toast once
 * that direct write takes effect.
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

public class Gallery18399 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances; isParentReachable uses it to decide whether the parent screen can
     * be reached.
     */
    static private ActivityHelper parentChecker = new ActivityHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    int selectedPosition = -1;
        /**
         * When true, onCreate reads an "index_position" extra from the launching intent and opens
         * the pager at that page.
         */
        private boolean openAtIndex = false;

        /**
         * Gates every wallpaper entry point: the context-menu item, the options-menu item,
         * setAsWallpaper and setPictureAs.
         */
        private boolean wallpaperEnabled = false;
        /**
         * Gates every share entry point: the menu items, createShareIntent and createShareChooser.
         */
        private boolean shareEnabled = false;

        /**
         * Seeds captionState, and when false the captions toggle is removed from the options menu.
         */
        private boolean defaultCaptionState = true;
        /**
         * Set to 2 before any permission request, so the rationale dialog's request carries the
         * same code that onRequestPermissionsResult accepts.
         */
        private int permissionRequestCode;

    /**
     * Builds a PhotoViewerFragment for each photo and keeps weak references to the pages it has
     * created, so that caption changes can reach live pages without keeping destroyed ones in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position. Entries stay in the map after destroyItem, but their referent
         * is cleared, so readers must check get() for null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        /**
         * Clears the weak reference so that later caption updates skip a page that is no longer
         * attached.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> currentRef = fragmentRefs.get(position);
            if (currentRef != null) {
                currentRef.clear();
            }
        }

        /**
         * The file array drives the page count, so the title and caption arrays must have at least
         * as many entries or getItem will index past their end.
         */
        @Override
        public final int getCount() {

            return getResources().getStringArray(R.array.Gallery18399_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            // The implementation of this is to search for Nth index item of all arrays (files, titles & captions)

            Resources resources = getResources();
            if (resources != null) {

                // All three arrays are indexed by the same position, so entry N of each describes
                // the same photo.
                String[] fileArray = resources.getStringArray(R.array.Gallery18399_photo_files);
                String[] titleArray = resources.getStringArray(R.array.Gallery18399_photo_titles);
                String[] captionArray = resources.getStringArray(R.array.Gallery18399_photo_captions);

                if (fileArray != null && titleArray != null && captionArray != null) {

                    // The current captionState is passed in here, so a page created after a toggle
                    // already shows the right caption state.
                    return PhotoViewerFragment.newInstance("Gallery18399/gallery_9/" + fileArray[position], titleArray[position], captionArray[position], captionState, photoSettings);
                }
            }

            // Only reached if the resources or an array come back null.
            return null;
        }

        /**
         * Records every fragment the base adapter returns, whether newly made or reused, and swaps
         * out any older reference held for that position.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The cast below assumes that every page is a PhotoViewerFragment, which getItem
            // guarantees.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {

                PhotoViewerFragment viewerFragment = (PhotoViewerFragment)fragment;

                WeakReference<Fragment> currentRef = fragmentRefs.get(position);
                if (currentRef != null) {
                    currentRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(viewerFragment));
            }
            return fragment;
        }
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
        /**
         * Set just before a direct WallpaperManager write and cleared on failure or after the
         * toast. This way wallpaper changes made by other apps do not show the success message.
         */
        private boolean wallpaperPending = false;
    /**
     * Restored from the "CaptionState" key, which defaults to true when the key is absent.
     */
    private boolean captionState = defaultCaptionState;

    // Support for saving and restoring the caption setting
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Reads the same key and default as onCreate, so either path gives the same caption state
        // after recreation.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        // The base class restores fragment and view state here, so pages it rebuilds may already
        // exist before this returns.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Mirrors the key read in onCreate and onRestoreInstanceState.
        if (outState != null) {
            outState.putBoolean("CaptionState", captionState);
        }
    }
    
    /**
     * Inner class, so it reads and resets the activity's wallpaperPending flag directly.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            
            // The check and reset give at most one toast for each direct wallpaper write, even if
            // the system sends several change broadcasts.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }    
    }

    private PhotoSettings photoSettings = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery18399_activity_title);

        // Read again here, not only in onRestoreInstanceState, so the value is in place before the
        // adapter creates its first pages further down.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        // Stored before the adapter is created, because getItem passes it to every page.
        photoSettings = PhotoSettings.getInstance(this);

        // Registered before the pager is set up, so a wallpaper change broadcast that arrives
        // early is still caught.
        IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChanged);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager)findViewById(R.id.pager);

            // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives
            // 32 px.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            viewPager.setPageMargin(margin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // A missing extras bundle or a missing key both leave the index at -1, and the pager then
        // stays on page 0.
        if (openAtIndex) {
            Bundle extraValues = getIntent().getExtras();

            int index = -1;

            if(extraValues!=null) {
                index = extraValues.getInt("index_position", -1);
            }

            if (index != -1) {
                // Passing false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(index, false);
            }

        }

        // Attach the content banner ad
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);

    }

    /**
     * Loads the same content ad again after the base class's delayed-load step.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The photo acted on is whichever page is showing now, not the page that was long-pressed.
        int selectedIndex = viewPager.getCurrentItem();

        if (selectedIndex != -1) {

            // Menu items are told apart by group id: onCreateContextMenu adds wallpaper as group 1
            // and share as group 3.
            switch (item.getGroupId()) {

                case 1:
                    if (wallpaperEnabled) {
                            checkStoragePermissionAndSave();
                    }
                    break;

                // Group 2 is consumed without any action, and no item in this class adds it.
                case 2:
                        break;

                case 3:
                    if (shareEnabled) {
                        Intent intentShareChooser = createShareChooser(selectedIndex);
                        if (intentShareChooser != null) {
                            startActivity(intentShareChooser);
                        }
                    }
                    break;

                // Any other group id is passed to the base class, and returning true below marks
                // the handled groups as consumed.
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Adds only the actions whose flags are on, and each item's group id matches a case in
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Wallpaper writes need storage permission before saveImage can copy the file into public
     * Pictures. If the permission is missing, this returns at once and the work continues in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSave() {

        permissionRequestCode = 2;

        // Need to check the app permissions first and handle this accordingly
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // True when the user has denied before, so a dialog explains the reason before asking
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // One listener serves both dialog buttons, and only OK goes on to the
                        // permission request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery18399.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                });
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

            // No execution while waiting for the user to confirm permissions here
            return;
        }

        // Everything is fine, so carry on
        setAsWallpaper(viewPager.getCurrentItem());
    }

    /**
     * Only request code 2 is handled here, and other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array happens when the request was interrupted, and it is treated as a
        // denial. The page used is the one showing when the result arrives, which may differ from
        // the page at request time.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

        @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            // Menu items are removed after inflating rather than left hidden, so disabled actions
            // never appear.
            if (!defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }

                if (!wallpaperEnabled) {
                    menu.removeItem(R.id.set_as_wallpaper);
                }
        }

            // The share item is added in code with the R.id.share id, so onOptionsItemSelected
            // handles it like an inflated item.
            if (shareEnabled) {
                MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
                if (shareMenuItem != null) {
                        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    if (shareMenuItem != null) {
                        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                    }
                }
            }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both buttons report to the same listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showMessageDialog(String messageText, DialogInterface.OnClickListener clickListener) {
        // 1. Instantiate the dialog builder with its constructor
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder
                .setMessage(messageText)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener);

        // 3. Build the dialog and show it
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

        @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.captions:
                {
                    // Flipped before any page is updated, so the pages and any page created later
                    // all see the new value.
                    captionState = !captionState;

                    int currentItemIndex = viewPager.getCurrentItem();

                    // Phase 1: Update the current fragment's caption (animates)
                    updateFragment(currentItemIndex, captionState, true);

                    // Phase 2: Update the other fragments' captions (doesn't animate)
                    for (int index = 0; index < pagerAdapter.getCount(); index++) {

                        // Pages with no entry, or whose fragment was collected or cleared, are
                        // skipped, and they get captionState when getItem rebuilds them.
                        WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
                        PhotoViewerFragment fragment = fragmentRef != null ? (PhotoViewerFragment)fragmentRef.get() : null;

                        if (index != currentItemIndex && fragment != null) {
                            fragment.setCaptionsVisible(captionState, false);
                        }
                    }
                }
                return true;

                case R.id.share:
                    // createShareChooser can return null here; as in the context-menu path, that
                    // value is checked before startActivity.
                    Intent intentShareChooser = createShareChooser(viewPager.getCurrentItem());
                    if (intentShareChooser != null) {
                        startActivity(intentShareChooser);
                    }
                    return true;

                // Runs the same permission-gated path as the context-menu wallpaper item.
                case R.id.set_as_wallpaper:
                    checkStoragePermissionAndSave();
                    return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Ignores out-of-range indexes, which lets onPageScrolled pass position + 1 on the last page.
     * For example, with 10 photos, index 10 is skipped.
     */
    private void updateFragment(int index, boolean captionsVisible, boolean animate) {

        if (index >= 0 && index < pagerAdapter.getCount()) {

            // Goes through the adapter's own instantiateItem, so the page is looked up or created
            // and its weak reference in fragmentRefs is refreshed.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);

            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

        @Override
        public void onStop() {
                super.onStop();
        }

        @Override
        public void onStart() {
                super.onStart();
        }

        @Override
        public void onPause() {
                super.onPause();
        }

        @Override
        public void onResume() {
                super.onResume();
        }

        @Override
        public void onBackPressed() {
                super.onBackPressed();
        }

        @Override
        protected String getActivityTitleForAnalytics() {
                return getString(R.string.Gallery18399_activity_title);
        }

        @Override
        protected String getActivityTypeForAnalytics() {
                return "Photo";
        }

        @Override
        protected int getDetailOverridesResId() {
                // Only the two unpinned styles are swapped, and any other style id from the base
                // class is returned unchanged.
                int resId = super.getDetailOverridesResId();
                // Swap the unpinned styles for their pinned counterparts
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
        protected boolean isDetailActivity() {
                return true;
        }

        @Override
        protected boolean isParentReachable() {
                // Delegates to the shared ActivityHelper with the "material" argument.
                return parentChecker.isParentReachable(this, "material");
        }

        @Override
        protected boolean isToolbarEnabled() {
                return true;
        }

        /**
         * During a swipe both the left page and the page to its right can be visible, so both are
         * kept in step with captionState without animation.
         */
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateFragment(position, captionState, false);
            updateFragment(position + 1, captionState, false);
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        /**
         * Clears the pager's currentView field and brings the newly selected page up to date with
         * the caption state.
         */
        @Override
        public final void onPageSelected(int position) {
            viewPager.currentView = null;
            updateFragment(position, captionState, false);
        }
    
    /**
     * Copies an asset's bytes into destFile in 8 KB chunks and rethrows any I/O error after
     * printing it, so the caller decides what to do about a partial file.
     */
    private static void copyAsset(AssetFileDescriptor srcAsset, File destFile) throws IOException {
         
        InputStream assetStream = null;
        OutputStream fileStream = null;
        
        try {
            byte[] buffer = new byte[8192];
            assetStream = new BufferedInputStream(srcAsset.createInputStream());
            
            fileStream = new BufferedOutputStream(new FileOutputStream(destFile));
            
            int n;
            // read returns -1 at end of stream, and only the n bytes actually read are written.
            while((n = assetStream.read(buffer)) != -1) {
                fileStream.write(buffer, 0, n);
            }         
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            
            // Runs on both success and failure, so the streams are closed in every case.
            try {
                if (assetStream != null) {
                    assetStream.close();              
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch(IOException fe) {
                fe.printStackTrace();
                throw fe;
            }
        }
    }

    private Uri saveImage(int index, boolean forWallpaper) {
    
        // An empty string here means the index is out of range or its file entry is empty.
        String path = getPhotoAssetPath(index);
        
        if (path != "") {
            
            Uri uri = Uri.parse(path);
            
            if (uri != null) {
                
                String newName = null;
                String extString = null;
                int dotIndex = -1;
                
                // For an asset such as Gallery18399/gallery_9/x.jpg this gives "x.jpg", and the
                // extension becomes ".jpg".
                newName = uri.getLastPathSegment();
                dotIndex = newName.lastIndexOf(".");
                extString = newName.substring(dotIndex);
                
                // For wallpaper the base name becomes "wallpaper" but the original extension is
                // kept, so x.jpg is saved as wallpaper.jpg, or as wallpaper1.jpg if that name is
                // taken.
                if (forWallpaper) {
                
                    if (newName != null && !"".equals(newName)) {
        
                        dotIndex = newName.lastIndexOf(".");
                        extString = newName.substring(dotIndex);
                        newName = "wallpaper";
                        
                    } else {
                    
                        newName = "wallpaper";
                        extString = ".jpg";
                    }
                    
                } else if (newName == null || "".equals(newName)) {
                    
                    // The fallback name when the asset path has no last segment.
                    newName = "image";
                    extString = ".jpg";
                }
                
                File destDirectory = null;
                
                // From Froyo onward the public Pictures directory comes from the API, and older
                // releases build the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDirectory = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fine Art - Volume 1");
                } else {
                    destDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fine Art - Volume 1");
                }
                
                // mkdirs also creates any missing parent folders.
                if (!destDirectory.exists()) {
                 
                    destDirectory.mkdirs();
                }
                
                // Pick an available name (a number is added at the end of the name)
                String destPath = destDirectory.getAbsolutePath();
                if (destPath != null) {
                    destPath = uniqueFileName(destPath, newName, extString);
                }
                   
                if (destPath != null) {
                    uri = Uri.parse(destPath);
                } else {
                    uri = null;
                }
                
                File file = null;
                
                if (uri != null) {
                    file = new File(uri.getPath());
                }
                
                if (file != null) {
                  
                    try {
                        // Reads the asset through a file descriptor and copies it into the chosen
                        // file.
                        copyAsset(getResources().getAssets().openFd(path), file);
                        // Notify the OS of a new file arriving...
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    
                    } catch(IOException e) {
                        // Deletes the partly written file so that a retry does not find its name
                        // taken.
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                
                // The Uri is returned even when the copy failed, but no file stands behind it then,
                // so the media lookup finds nothing and the chooser is not opened.
                return uri;
            }
        }
    
        return null;
    }

    /**
     * Called by the base activity to supply the pager layout, which contains the R.id.pager and
     * contentAdLayout views used in onCreate.
     */
    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_main);
    }

        @Override
        public String[] getParentClassNamesArray() {
            return getResources().getStringArray(R.array.activity_000_classes);
        }
    
        /**
         * Copies the asset into private app storage under a new name and returns an ACTION_SEND
         * intent that carries a provider content Uri with read access. It returns null if sharing
         * is off, the path is empty or any step throws.
         */
        private Intent createShareIntent(int selectedIndex) {
        Intent shareIntent = null;
        
        if (shareEnabled) {
        
            // The wildcard image type lets any app that takes images appear in the chooser.
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
        
            String assetPath = getPhotoAssetPath(selectedIndex);
            
            if (assetPath != "") {
                
                Uri uri = null;
                
                String extensionPart = null;
                String fileName = null;
                
                int extOffset = -1;
                
                // Keeps the extension from the asset path, so a .jpg asset stays a .jpg copy.
                extOffset = assetPath.lastIndexOf(".");
                extensionPart = assetPath.substring(extOffset);
                
                // The name is the current time in milliseconds plus the extension, so each share
                // writes a new file rather than overwriting an earlier one.
                fileName = System.currentTimeMillis() + extensionPart;
                
                File file = new File(getFilesDir(), fileName);
                try {
                    byte[] buffer = new byte[1024];
                    
                    try (InputStream is = getAssets().open(assetPath);
                            FileOutputStream fos = new FileOutputStream(file)) {
                        // read returns -1 at end of stream, and any value of 0 or less ends the
                        // copy.
                        while(true) {
                            int read = is.read(buffer, 0, 1024);
                            if (read > 0) {
                                fos.write(buffer, 0, read);
                            } else {
                                break;
                            }
                        }
                    }
                    
                    // The authority is the package name plus ".provider". The read-grant flag lets
                    // the receiving app open this Uri without its own storage access.
                    uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                
                } catch(Exception e) {
                    // Any failure in copying or in building the Uri yields null, and both callers
                    // then skip startActivity.
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }
    
    /**
     * Wraps the share intent in a system chooser titled share_using, and returns null whenever
     * createShareIntent does.
     */
    private Intent createShareChooser(int selectedIndex) {
    
        Intent intent = null;
    
        if (shareEnabled) {
            intent = createShareIntent(selectedIndex);
        
            if (intent != null) {                
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
            
        return null;
    }
    
    /**
     * Maps a page index to its asset path, for example index 3 with file entry x.jpg gives
     * Gallery18399/gallery_9/x.jpg. Out-of-range indexes give an empty string, which every caller
     * checks.
     */
    private String getPhotoAssetPath(int selectedIndex) {

        Resources resources = getResources();

        String[] fileArray = resources.getStringArray(R.array.Gallery18399_photo_files);

        if (selectedIndex >= 0 && selectedIndex < fileArray.length) {

            if (fileArray[selectedIndex] != "") {
                return "Gallery18399/gallery_9/" + fileArray[selectedIndex];
            }
        }
        
        return "";
    }
    
    /**
     * Picks between writing the wallpaper directly and handing the image to another app through
     * setPictureAs, based on the platform version and ActivityFallbackHelper.
     */
    private void setAsWallpaper(int selectedIndex) {
    
            // Only when setting the wallpaper is enabled
            if (wallpaperEnabled) {
        
                // The direct write is used only below Gingerbread when the set-as intent is
                // reported as unsupported; every other case takes the chooser route.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ActivityFallbackHelper.isSetAsIntentSupported()) {
                
                    String path = getPhotoAssetPath(selectedIndex);
                
                    if (path != "") {
            
                        try {
                            // Set before the write, so the receiver's toast fires when the change
                            // broadcast arrives.
                            wallpaperPending = true;
                            try (InputStream stream = getResources().getAssets().open(path)) {
                                WallpaperManager.getInstance(this).setStream(stream);
                            }

                            getActivityTitleForAnalytics();
                            // Logs two events, one with the asset path as a label and one without.
                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", path);
                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
            
                        } catch(IOException e) {
                            // The flag is reset so that a later wallpaper change from elsewhere
                            // does not show the success toast.
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }                
                    }
                    
                } else {
                
                    setPictureAs(selectedIndex);
                }
            }
    }
    
    // Generalised version to set the wallpaper/icon
    private void setPictureAs(int selectedIndex) {
        
        // Saves the photo to public storage, resolves a MediaStore content Uri for it and offers
        // an ACTION_ATTACH_DATA chooser. If no app can take that intent, it falls back to a helper
        // activity or to a direct wallpaper write.
        if (wallpaperEnabled) {
        
            String path = getPhotoAssetPath(selectedIndex);
        
            if (path != "") {
            
                // wallpaperEnabled is always true at this point, so the copy is named wallpaper
                // plus the original extension.
                Uri uri = saveImage(selectedIndex, wallpaperEnabled);
            
                // Turns the file path into a MediaStore content Uri, which is what the chooser
                // passes to the target app. It returns null if the copy is missing, and then
                // nothing is launched.
                uri = findOrInsertMediaUri(this, new File(uri.getPath()));
                
                if (uri != null) {
                
                // The Uri and its type plus a "mimeType" extra give target apps the image type in
                // both forms.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");

                // Grants read and write access to the chosen app so that it can open, and possibly
                // crop, the image.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            
                String title = getString(R.string.set_as_chooser_title);
                Intent chooserIntent = Intent.createChooser(intent, title);

                // NEW_TASK starts the chooser in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
                getActivityTitleForAnalytics();
                AnalyticsTracker.trackEvent("Photo", "Set picture as", path);
                AnalyticsTracker.trackEvent("Photo", "Set picture as");

                // ActivityNotFoundException means no installed app handles the attach-data intent.
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {

                    // A fallback activity is preferred, and the direct wallpaper write below is
                    // the last resort.
                    if (ActivityFallbackHelper.hasFallbackActivity()) {
                        ActivityFallbackHelper.startFallbackActivity(this);
                    } else {
                        // No activity can handle the picture, so set it directly as the wallpaper
                        try {
                            if (path != "") {
                                try {
                                    // As in setAsWallpaper, the flag is set before the write and
                                    // cleared on failure so that the receiver toasts only a
                                    // successful write.
                                    wallpaperPending = true;
                                    try (InputStream stream = getResources().getAssets().open(path)) {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    }

                                    getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", path);
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            // ignored
                        }
                    }
                }
                }
            }
        }    
    }
    
    
    
    private static String uniqueFileName(String sdPath, String fileName, String extType) {
        
        String newName = null;
        File file = null;
        int count = 0;

        newName = fileName + extType;
        file = new File(sdPath, newName);

        // The counter is placed before the extension, never after it.
        while (file.exists()) {
            
            count++;
            newName = fileName + count + extType;
            file = new File(sdPath, newName);
        }
        
        // Adding the scheme makes the result parse as a file Uri in saveImage.
        newName = "file://" + sdPath + File.separator + newName;
        
        return newName;
    }
    
    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content Uri. If there is none, it inserts a new row for the file if the file exists, and
     * returns null if it does not.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {

        String filePath = imageFile.getAbsolutePath();
        // Selects only the _ID column, because the row id is all that is needed to build the
        // content Uri.
        Cursor cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filePath }, null);
        Uri result = null;
        
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // A row id of 42, for example, gives EXTERNAL_CONTENT_URI with /42 appended.
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        
        } else {
            // A new row is inserted only for a file that is really on disk, so a failed copy
            // yields null instead of an empty media entry.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                
                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed whether or not a row matched, and only after its id has been read.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

}
