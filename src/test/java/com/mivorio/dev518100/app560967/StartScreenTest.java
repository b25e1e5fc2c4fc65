/*
 * Robolectric tests of the start screen and one gallery screen, each starting from
 * FreshProcess.begin. They check that the launch intent resolves to Activity000 and that its
 * window uses the app background colour. They check that its list has eleven rows, each opening a
 * gallery whose manifest label matches the row's text. The remaining tests check teardown:
 * destroying the start screen drops the list's adapter, and a gallery's delayed banner reload
 * never runs after destroy. A last test checks the log line written on resume.
 */
package com.mivorio.dev518100.app560967;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.begin();
    }

    @Test
    public void theLauncherListsTheGalleriesAndATapOpensTheOneTapped() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity000 start = Robolectric.buildActivity(Activity000.class, launch).setup().get();
        assertEquals(Activity000.class.getName(), launch.getComponent().getClassName());
        // The cast fails with ClassCastException unless the decor view's background is a plain
        // colour drawable.
        assertEquals(ContextCompat.getColor(app, R.color.window_background),
                ((ColorDrawable) start.getWindow().getDecorView().getBackground()).getColor());
        RecyclerView list = (RecyclerView) start.findViewById(R.id.list);
        assertTrue(list instanceof DetachingRecyclerView);
        assertEquals(11, list.getAdapter().getItemCount());
        PackageManager packages = app.getPackageManager();
        for (int i = 0; i < 11; i++) {
            // Rows off screen have no view holder until the list scrolls to them and the looper
            // runs the layout, so the lookup below would give null without these two steps.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the activity its own tap started.
            Intent gallery = shadowOf(start).getNextStartedActivity();
            // The manifest labels each gallery with its activity title.
            assertEquals(((TextView) row.findViewById(android.R.id.text1)).getText().toString(),
                    packages.getActivityInfo(gallery.getComponent(), 0).loadLabel(packages).toString());
        }
    }

    @Test
    public void destroyingTheStartScreenDropsItsListsAdapter() {
        ActivityController<Activity000> start = Robolectric.buildActivity(Activity000.class).setup();
        RecyclerView list = (RecyclerView) start.get().findViewById(R.id.list);
        // Destroy is reached through pause and stop, as a real lifecycle would, and the adapter is
        // checked on the list reference kept from before.
        start.pause().stop().destroy();
        assertNull(list.getAdapter());
    }

    @Test
    public void theDelayedAdLoadNeverRunsAfterTheScreenIsDestroyed() {
        ActivityController<Gallery78994> gallery = Robolectric.buildActivity(Gallery78994.class).setup();
        LinearLayout ads = (LinearLayout) gallery.get().findViewById(R.id.contentAdLayout);
        View banner = ads.getChildAt(0);
        gallery.pause().stop().destroy();
        // Advancing the clock ten seconds runs any delayed task posted within that time. If the ad
        // load still ran, the banner at child 0 would be replaced and the assert would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(banner, ads.getChildAt(0));
    }

    @Test
    public void aResumedScreenIsNamedInTheLog() {
        Robolectric.buildActivity(Gallery78994.class).setup();
        // Only the first entry under the tag is checked, so the resume must be the first thing
        // logged there.
        assertEquals("Photo screen: Gallery 1", ShadowLog.getLogsForTag("MivorioActivity").get(0).msg);
    }
}
