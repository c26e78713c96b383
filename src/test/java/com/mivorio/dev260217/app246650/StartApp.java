/*
 * The start command (see README): runs the launcher that the manifest declares in Robolectric,
 * prints what its screen shows and writes a PNG of it. With -Dscreen=N it then taps entry N of the
 * list and does the same for the screen that opens.
 */
package com.mivorio.dev260217.app246650;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode lets root.draw in open put real pixels into the bitmap, so the saved PNG
 * shows the rendered screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The query is limited to the app's own package, and get(0) takes the first launcher
        // activity found; with none declared, get(0) throws IndexOutOfBoundsException.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // setClassName makes the intent explicit, so open can load the activity class from its
        // component name.
        Activity home = open(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name), "home");
        String screen = System.getProperty("screen", "");
        // Without -Dscreen the default empty string skips the tap; a value that is not a whole
        // number makes parseInt throw NumberFormatException.
        if (!screen.isEmpty()) {
            int position = Integer.parseInt(screen);
            ListView list = home.findViewById(android.R.id.list);
            // performItemClick needs the row's view, so a fresh one is built from the adapter with
            // no view to reuse; position must be below the adapter's count.
            list.performItemClick(list.getAdapter().getView(position, null, list), position,
                    list.getItemIdAtPosition(position));
            // Running the main looper lets the click's posted work start its activity before
            // getNextStartedActivity reads it, which gives null if the tap started nothing.
            shadowOf(Looper.getMainLooper()).idle();
            open(shadowOf(home).getNextStartedActivity(), "screen-" + position);
        }
    }

    /**
     * Creates the activity and runs it up to visible through setup, waits for any gallery photo,
     * prints the view tree and saves the PNG as target/<name>.png. It returns the activity so
     * start can tap its list.
     */
    private static Activity open(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Glide decodes a gallery's photo on its own threads and sets it on the main looper.
        ImageView photo = root.findViewById(R.id.photo);
        // Polls at most 500 times, 10 ms apart (about 5 seconds), then goes on even if no photo
        // arrived; layouts without R.id.photo skip the wait.
        for (int i = 0; photo != null && photo.getDrawable() == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ")");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getPath());
        return activity;
    }

    /**
     * Walks the tree depth first and prints each shown view by its first matching kind. Lists
     * print their adapter items, off-screen rows included, and their children are not visited.
     */
    private static void print(View view) {
        // Hidden views and views with no visible area are skipped, along with their subtree; a
        // WebView is printed without the area check.
        if (view.getVisibility() != View.VISIBLE
                || !(view instanceof WebView || view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + i + ": " + list.getItemAtPosition(i));
            }
        } else if (view instanceof WebView) {
            System.out.println("  page: " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  [image]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
