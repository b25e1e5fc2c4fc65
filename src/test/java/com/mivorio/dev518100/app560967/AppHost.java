/*
 * Boots the launcher activity under Robolectric, with native graphics on a 360 by 720 dp screen,
 * draws its decor view into a PNG and prints every visible text. If the row property names a list
 * row by title or by 1-based number, it clicks that row, builds the started gallery intent into a
 * new activity and pictures that too. open waits for Glide's photo on screens that have one, and
 * show idles the looper before drawing.
 */
package com.mivorio.dev518100.app560967;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host, as the README says: opens the manifest's launcher
 * activity, pictures the screen in target/screen.png and prints its texts. With -Drow=<a row's
 * title or number>, it taps that row and does the same for the gallery that opens, in
 * target/gallery.png. Surefire runs it only when named: mvn test -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity; open fails with a NullPointerException
        // if the package has none.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = open(launch);
        show(start, "screen");
        String row = System.getProperty("row", "");
        if (row.isEmpty()) return;
        RecyclerView list = (RecyclerView) start.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling lays out and binds the row;
            // findViewHolderForAdapterPosition gives null for rows that are not laid out.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            String title = ((TextView) item.findViewById(android.R.id.text1)).getText().toString();
            // -Drow=1 and the first row's title pick the same row.
            if (title.equals(row) || String.valueOf(i + 1).equals(row)) {
                item.performClick();
                // Robolectric records the intent instead of starting it, so open builds the
                // gallery from that intent.
                show(open(shadowOf(start).getNextStartedActivity()), "gallery");
                return;
            }
        }
        throw new IllegalArgumentException("no row " + row);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Glide decodes on its own threads and hands the photo to the main looper.
        long end = System.currentTimeMillis() + 10000;
        ImageView photo = (ImageView) activity.findViewById(R.id.photo);
        // Waits ten seconds at most, and each turn advances the main looper by 50 ms. With no
        // R.id.photo view, as on the start screen, the loop does not run.
        while (photo != null && photo.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return activity;
    }

    private static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view as setup laid it out; a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen pictured in " + file.getAbsolutePath() + "; its texts:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A hidden or fully clipped view is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
