package com.mivorio.dev518100.app560967;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ads.InterstitialAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private Activity activity;
    /** Whether the ad was on screen each time the caller's action ran. */
    private final List<Boolean> runs = new ArrayList<>();
    /**
     * Records whether an ad was on screen at the moment it ran, so the list shows when an action
     * ran relative to the ad.
     */
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs.add(adShowing());
        }
    };

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.begin();
        activity = Robolectric.buildActivity(Activity000.class).setup().get();
    }

    @After
    public void adsFillAgain() {
        InterstitialAd.setNoFill(false);
    }

    @Test
    public void theStartScreenOpensTheGalleryRightAfterTheAdShows() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // The row at adapter position 2 is expected both to show an ad and to start the gallery in
        // the same tap.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(adShowing());
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery78996_Content.class.getName(), gallery.getComponent().getClassName());
    }

    @Test
    public void theStateSaysWhenTheActionRuns() {
        helper(AdState.RUN_BEFORE_SHOW).show(action);
        assertTrue(adShowing());
        closeAd();
        helper(AdState.RUN_AFTER_SHOW).show(action);
        closeAd();
        // RUN_BEFORE_SHOW ran the action with no ad up (false), and RUN_AFTER_SHOW ran it with the
        // ad already up (true).
        assertEquals(List.of(false, true), runs);

        // Once an ad shows, the action waits for the next load, which follows the ad's closing.
        helper(AdState.RUN_ON_LOADED).show(action);
        assertEquals(2, runs.size());
        closeAd();
        assertEquals(3, runs.size());

        helper(AdState.RUN_ON_LOADED).show(action);
        // No-fill is set before the close, so the load that follows the close fails, and
        // RUN_ON_LOADED leaves the action unrun at 3.
        InterstitialAd.setNoFill(true);
        closeAd();
        assertEquals(3, runs.size());
        helper(AdState.RUN_ON_LOADED_OR_FAILED).show(action);
        // This dismisses the dialog that is already closed, then idles, so the count is read only
        // after every posted load result has run.
        closeAd();
        assertEquals(4, runs.size());
    }

    @Test
    public void withNoAdToShowTheActionRunsAtOnce() {
        InterstitialAd.setNoFill(true);
        // The helper's first load has already failed here, so show returns false and the action
        // runs before it returns, with no ad up.
        assertFalse(helper(AdState.RUN_ON_LOADED).show(action));
        assertEquals(List.of(false), runs);
    }

    @Test
    public void eachLoadOutcomeResetsTheInterstitialState() {
        InterstitialHelper helper = helper(AdState.RUN_AFTER_SHOW);
        // The flag is set before each load so that both outcomes are seen to clear it: first a
        // filled load, then one that fails under no-fill.
        AdLoader.interstitialPending = true;
        helper.loadAd();
        idle();
        assertFalse(AdLoader.interstitialPending);
        AdLoader.interstitialPending = true;
        InterstitialAd.setNoFill(true);
        helper.loadAd();
        idle();
        assertFalse(AdLoader.interstitialPending);
    }

    @Test
    public void settingUpTheInterstitialRegistersTheAudioReceiver() {
        // Clearing the static receiver makes the constructor below register a new one rather than
        // keep one from an earlier test.
        InterstitialHelperBase.audioReceiver = null;
        new InterstitialHelper(activity);
        InterstitialHelperBase.awaitingAudio = true;
        // sendBroadcastSync delivers before it returns, so the assert sees the receiver's effect
        // with no looper idling.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.awaitingAudio);
    }

    /** An interstitial in the given state, its first ad loaded. */
    private InterstitialHelper helper(final int state) {
        // Only the state is overridden; everything else is InterstitialHelper's own behaviour.
        InterstitialHelper helper = new InterstitialHelper(activity) {
            @Override
            protected int getState() {
                return state;
            }
        };
        idle();
        return helper;
    }

    private static boolean adShowing() {
        Dialog ad = ShadowDialog.getLatestDialog();
        // Null before any ad has shown; a dismissed dialog counts as not showing.
        return ad != null && ad.isShowing();
    }

    private static void closeAd() {
        // Throws NullPointerException if no dialog has ever shown; dismissing reports the ad
        // hidden, and idling then runs whatever that posts.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
