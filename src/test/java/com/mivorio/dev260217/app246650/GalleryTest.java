/*
 * Runs every gallery screen through the same checks under Robolectric, one parameter set per
 * gallery: its place in the home list and an id that names its asset folder. Each test goes
 * through open, which clicks the home list item and builds the started activity from the recorded
 * intent. open can also force chosen boolean fields on before setup, and it stores the controller
 * that pager, shown, choose and the shadow lookups read afterwards. Photo checks compare the shown
 * ImageView's top-left pixel with the matching asset PNG. The @After step waits out Glide's
 * pending loads so the next test's loads are not stranded.
 */
package com.mivorio.dev260217.app246650;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Every gallery, opened from the home screen as a tap does, doing each of its jobs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Each array lists field names that may switch one feature on. open sets whichever of them the
     * gallery class declares and skips the rest, so one list serves galleries whose fields are
     * named differently.
     */
    private static final String[] SHARE = {"shareEnabled", "shareAllowed", "canShare"};
    private static final String[] WALLPAPER = {"wallpaperEnabled", "wallpaperAllowed", "canSetWallpaper"};
    /**
     * Flags the gallery needs before it will honour the index_position extra, as in the test that
     * opens at an index.
     */
    private static final String[] AT_INDEX = {"indexFromIntent", "openAtIndex", "hasIndexExtra", "restorePosition",
            "hasIndexPosition", "jumpToIndexEnabled"};

    /**
     * {1} puts the gallery id in each test's name.
     */
    @Parameters(name = "{1}")
    public static Collection<Object[]> galleries() {
        // An id's place in this array is the home list position clicked for that gallery, so the
        // order must follow the home screen's list.
        String[] ids = {"18311", "18397", "18399", "18401", "18402", "18405", "18406", "18407", "18408", "18409", "18410"};
        List<Object[]> list = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            list.add(new Object[] {i, ids[i]});
        }
        return list;
    }

    /**
     * Home list position, used both for the click and to derive the asset folder.
     */
    private final int position;
    /**
     * Asset folder prefix, ending in a slash, under which photo_N.png are read.
     */
    private final String folder;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open. Every helper that reads the screen goes through it, so open must run first in
     * each test.
     */
    private ActivityController<? extends Activity> controller;

    public GalleryTest(int position, String id) {
        this.position = position;
        // The folder number is 3 at position 0 and 5 + 2 * position otherwise: position 1 gives
        // gallery_7 and position 4 gives gallery_13, so id 18311 at position 0 gives
        // Gallery18311/gallery_3/.
        folder = "Gallery" + id + "/gallery_" + (position == 0 ? 3 : 5 + 2 * position) + "/";
    }

    /** Taps the gallery on the home screen, sets the given flags on the screen, then starts it. */
    private Activity open(Bundle extras, String[]... flags) throws Exception {
        // setup drives the home activity through create, start and resume, so its list has an
        // adapter to click.
        Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
        ListView list = home.getListView();
        // The view argument is null; only the position and the id reach the list's listener.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Under Robolectric the gallery is not really launched; its intent is only recorded, and
        // it is taken from that record here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Extras are added before the controller is built, so the gallery sees them in its first
        // onCreate.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Building without setup creates the activity instance but calls no lifecycle method, so
        // the flags set below are in place before onCreate reads them.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        for (String[] names : flags) {
            // getDeclaredFields covers only the gallery's own class, not its superclasses, and a
            // name that matches no field is passed over silently.
            for (Field field : controller.get().getClass().getDeclaredFields()) {
                if (Arrays.asList(names).contains(field.getName())) {
                    field.setAccessible(true);
                    field.setBoolean(controller.get(), true);
                }
            }
        }
        // setup runs create, start, resume and visible, so the pager is attached and laid out;
        // idle then runs posted work such as the first photo loads.
        controller.setup();
        idle();
        return controller.get();
    }

    /**
     * Robolectric drops the main looper's messages when a test ends, among them Glide's finished loads; a later
     * load of the same photo would then wait on the lost one for good. So every test lets its loads land first.
     */
    @After
    public void finishPhotoLoads() throws Exception {
        // Reaches Glide's engine and its map of running load jobs by reflection, which depends on
        // those private field names.
        Field engine = Glide.class.getDeclaredField("engine");
        engine.setAccessible(true);
        Field jobs = engine.getType().getDeclaredField("jobs");
        jobs.setAccessible(true);
        Map<?, ?> loading = (Map<?, ?>) jobs.get(engine.get(Glide.get(app)));
        // Waits at most 500 rounds of 10 ms, about five seconds, while jobs remain; each round
        // runs the main looper so finished loads are delivered and leave the map. When time runs
        // out it stops without failing the test.
        for (int i = 0; i < 500 && !loading.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second, running delayed messages such as
        // the pager settling after a swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private PhotoViewPager pager() {
        return controller.get().findViewById(R.id.pager);
    }

    /** The page the pager shows. */
    private View shown() {
        PhotoViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager lays its pages side by side; the shown one is the child whose left edge
            // equals the current horizontal scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private void assertShows(int photo, boolean captions) throws Exception {
        View page = shown();
        // Photos are numbered from 1 and pager items from 0.
        assertEquals(photo - 1, pager().getCurrentItem());
        assertEquals("Photo " + photo, ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("Caption of photo " + photo, ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        // captions tells whether the caption block should be visible; gone and invisible both
        // count as hidden.
        assertEquals(captions, page.findViewById(R.id.photo_captions).getVisibility() == View.VISIBLE);
        // Only the top-left pixel is compared with the asset decoded here, which tells the photos
        // apart without comparing whole bitmaps.
        assertEquals(pixel(photo), photo(page).getPixel(0, 0));
    }

    /** The page's photo, once Glide has decoded it on its own threads and set it on the main looper. */
    private static Bitmap photo(View page) throws InterruptedException {
        ImageView photo = page.findViewById(R.id.photo);
        // Polls up to 500 times at 10 ms each; if no drawable has arrived by then, the following
        // line throws on null.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private int pixel(int photo) throws Exception {
        // The int overload reads that photo's PNG bytes from the assets.
        byte[] png = photo(photo);
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    /** Picks the item from the screen's options menu. */
    private void choose(int item) {
        // performIdentifierAction returns false when the menu has no item it can perform for this
        // id, and that fails the test.
        assertTrue(shadowOf(controller.get()).getOptionsMenu().performIdentifierAction(item, 0));
        idle();
    }

    private void swipe(float fromFraction, float toFraction) {
        PhotoViewPager pager = pager();
        // All four events share one down time, and their event times step by 10 ms so the pager
        // can measure a drag speed.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Adds a midpoint between start and end: 0.8 to 0.2 gives x at 0.8, 0.5 and 0.2 of the
        // width, a leftward drag that moves to the next page, while 0.2 to 0.8 moves back.
        float[] xs = {fromFraction, (fromFraction + toFraction) / 2, toFraction};
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0] * pager.getWidth(), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, xs[1] * pager.getWidth(), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[2] * pager.getWidth(), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, xs[2] * pager.getWidth(), y, 0));
        idle();
    }

    @Test
    public void showsEachPhotoWithTitleAndCaptionAsItSwipes() throws Exception {
        Activity gallery = open(null);
        assertShows(1, true);
        // The decoded photo must use ARGB_8888, four bytes a pixel.
        assertEquals(Bitmap.Config.ARGB_8888, photo(shown()).getConfig());
        // Runs the clock past the screen's delayed ad load; the ad area must still be gone
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MivorioActivity.DELAYED_AD_LOAD_MS));
        assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());

        swipe(0.8f, 0.2f);
        assertShows(2, true);
        swipe(0.8f, 0.2f);
        assertShows(3, true);
        // A third forward swipe on the last photo leaves the pager on photo 3.
        swipe(0.8f, 0.2f);
        assertShows(3, true);
        swipe(0.2f, 0.8f);
        assertShows(2, true);
    }

    @Test
    public void captionsToggleOnLivePagesAndSurviveRecreation() throws Exception {
        open(null);
        // Turning captions off must also update pages that are already built.
        choose(R.id.captions);
        assertShows(1, false);
        // With two pages alive, the other child's index is 1 minus the shown one's: 0 gives 1 and
        // 1 gives 0.
        View next = pager().getChildAt(1 - pager().indexOfChild(shown()));
        assertEquals(View.GONE, next.findViewById(R.id.photo_captions).getVisibility());

        // recreate destroys and rebuilds the activity; hidden captions and a count of two pages
        // must come back with it.
        controller.recreate();
        idle();
        assertEquals(2, pager().getChildCount());
        assertShows(1, false);
        // Two forward swipes from photo 1 reach photo 3, with captions still hidden.
        swipe(0.8f, 0.2f);
        swipe(0.8f, 0.2f);
        assertShows(3, false);

        choose(R.id.captions);
        assertShows(3, true);
        swipe(0.2f, 0.8f);
        assertShows(2, true);
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenu() throws Exception {
        // With share and wallpaper both enabled, the long-press menu lists two items, and item 1
        // leads to sharing.
        Activity gallery = open(null, SHARE, WALLPAPER);
        shown().findViewById(R.id.photo).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, items.getCount());
        items.performItemClick(null, 1, 0);
        assertEquals(Intent.ACTION_SEND, sent(shadowOf(gallery).getNextStartedActivity()).getAction());
    }

    private static Intent sent(Intent chooser) {
        // Both sharing and set-as go through a chooser; this checks the wrapper and returns the
        // intent it carries.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private byte[] photo(int n) throws Exception {
        // try-with-resources closes the asset stream even if the read throws.
        try (InputStream in = app.getAssets().open(folder + "photo_" + n + ".png")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void sharesThePhotoThroughTheAppsProvider() throws Exception {
        Activity gallery = open(null, SHARE);
        // Moves to photo 2 first, so the test shows that the shown photo is sent and not the first
        // one.
        swipe(0.8f, 0.2f);
        choose(R.id.share);
        Intent send = sent(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's own provider, whose authority is the package name
        // plus .provider, and the receiver must get read permission.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading back through the content resolver must give exactly the bytes of asset photo_2.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(photo(2), in.readAllBytes());
        }

        // Storage that takes no copy: nothing is shared, and the screen stays up.
        File files = gallery.getFilesDir();
        // Deletes the copies already made so that the files directory itself can be deleted.
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // A plain file now stands where the directory was, so writing a copy under it fails.
        assertTrue(files.delete() && files.createNewFile());
        choose(R.id.share);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    /** The media store's image table: the _data of each row, whose _id is its place plus one. */
    public static final class MediaRows extends ContentProvider {
        /**
         * Row ids come from list positions, so entries are only ever appended; the test also
         * appends directly to seed a row.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // args[0] is the path being looked up: a known path yields one row with its id, and an
            // unknown path yields an empty cursor.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new row's id is the list size after adding, which equals its place plus one; the
            // first insert returns id 1.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Where set-as copies are expected: a Fine Art - Volume 1 folder inside the public Pictures
     * directory.
     */
    private File saved(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Fine Art - Volume 1/" + name);
    }

    /** Asserts that the set-as chooser offers the media row with the given id, saved as name. */
    private void assertSetAs(Activity gallery, MediaRows media, int id, String name) throws Exception {
        Intent attach = sent(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached data is the media store row of the saved copy, addressed by id.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), attach.getData());
        assertEquals("image/*", attach.getStringExtra("mimeType"));
        // The row with this id must hold the saved file's absolute path.
        assertEquals(saved(name).getAbsolutePath(), media.paths.get(id - 1));
        // The saved copy must match photo_1, the photo shown when the gallery opens, byte for
        // byte.
        assertArrayEquals(photo(1), Files.readAllBytes(saved(name).toPath()));
    }

    @Test
    public void setsWallpaperAfterTheStoragePermission() throws Exception {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] asked = {write};
        // MediaRows replaces the media store, so inserts and lookups land in a list the test can
        // read.
        MediaRows media = new MediaRows();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // Makes the gallery show its own explanation before it asks for storage.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        Activity gallery = open(null, WALLPAPER);

        choose(R.id.set_as_wallpaper);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        // Declining the explanation must request nothing.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        choose(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting it requests with code 2; the started activities recorded so far are cleared,
        // so only later starts count.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).clearNextStartedActivities();

        shadowOf(app).grantPermissions(write);
        // Results the gallery must ignore: the wrong request code 1, a denial, and an empty result
        // array such as a cancelled request returns. None of them may start the chooser.
        gallery.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        gallery.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, asked, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Only a grant under code 2 sets the photo; the first copy is named wallpaper.png and
        // becomes row 1.
        gallery.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAs(gallery, media, 1, "wallpaper.png");

        // Granted now: no question; the next copy takes the next free name, and a row already
        // listing it is looked up rather than added.
        media.paths.add(saved("wallpaper1.png").getAbsolutePath());
        choose(R.id.set_as_wallpaper);
        assertSetAs(gallery, media, 2, "wallpaper1.png");
        // Still two rows: the existing row was found by the query and not inserted again.
        assertEquals(2, media.paths.size());
    }

    /**
     * The wallpaper service: keeps what is written. (Robolectric's own shadow needs a class that
     * SDK 35 lacks.)
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static so the test can set and read them; they outlive a single test and are reset at
         * its start.
         */
        static byte[] written;
        static boolean failing;

        /**
         * When failing is set it throws as a broken service would; otherwise it keeps every byte
         * of the stream.
         */
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (failing) {
                throw new IOException("no wallpaper service");
            }
            written = data.readAllBytes();
            return 1;
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void setsWallpaperDirectlyOrThroughTheFallbackWhenNoAppTakesIt() throws Exception {
        // Resets the static shadow state, which an earlier test may have left set.
        Wallpaper.written = null;
        Wallpaper.failing = false;
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaRows());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes Robolectric refuse to start an intent that no installed activity resolves.
        shadowOf(app).checkActivities(true);
        Activity gallery = open(null, WALLPAPER);

        choose(R.id.set_as_wallpaper);
        // With the service working, the photo's bytes go straight to the wallpaper service.
        assertArrayEquals(photo(1), Wallpaper.written);
        // The success toast is checked after the system's wallpaper-changed broadcast has been
        // delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        Wallpaper.failing = true;
        choose(R.id.set_as_wallpaper);
        // When writing throws, the failure toast is shown.
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());

        // The service still fails; once a fallback activity is set, choosing again starts it. The
        // field is static, so the finally block clears it for later tests.
        ActivityFallbackHelper.fallbackActivity = Activity000.class;
        try {
            choose(R.id.set_as_wallpaper);
            assertEquals(Activity000.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ActivityFallbackHelper.fallbackActivity = null;
        }
    }

    @Test
    public void opensAtThePhotoGivenByTheIndexPositionExtra() throws Exception {
        Bundle extras = new Bundle();
        // index_position counts from 0, so 2 opens the third photo.
        extras.putInt("index_position", 2);
        open(extras, AT_INDEX);
        assertShows(3, true);
    }

    @Test
    public void upReturnsToTheHomeScreen() throws Exception {
        Activity gallery = open(null);
        // android.R.id.home is the action bar's up button.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertEquals(Activity000.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // Going up must also finish the gallery, not only start the home screen.
        assertTrue(gallery.isFinishing());
    }
}
