/*
 * Base for interstitial ad helpers that runs a caller's pending action at the point getState
 * selects: before showing, after showing, on load, or on load or failure. Subclasses supply
 * loading, readiness and display through the abstract methods and report the outcome by calling
 * onLoaded or onFailed. Every path that runs the action also calls
 * AdLoader.resetInterstitialState. A nested receiver saves the audio item from a Paused playback
 * broadcast while awaitingAudio is set.
 */
package com.mivorio.dev518100.app560967;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static AudioItem lastAudio;
    static boolean awaitingAudio;
    static Context appContext;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioReceiver;
    private Runnable pendingAction;
    boolean enabled;

    public InterstitialHelperBase() {
        this.enabled = true;
    }

    /**
     * The action is nulled after it runs, so later calls from onLoaded, onFailed or show find
     * nothing left to run.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    protected abstract boolean tryShowNow();

    protected abstract void loadAd();

    protected abstract boolean isReady();

    protected void onHidden() {
    }

    /**
     * Runs the pending action only in the two states that wait for a load, and resets the
     * interstitial state either way.
     */
    protected final void onLoaded() {
        if (this.getState() == AdState.RUN_ON_LOADED || this.getState() == AdState.RUN_ON_LOADED_OR_FAILED) {
            this.runPendingAction();
        }
        AdLoader.resetInterstitialState();
    }

    /**
     * Only RUN_ON_LOADED_OR_FAILED runs the action on failure. With RUN_ON_LOADED the action stays
     * pending.
     */
    protected final void onFailed() {
        if (this.getState() == AdState.RUN_ON_LOADED_OR_FAILED) {
            this.runPendingAction();
        }
        AdLoader.resetInterstitialState();
    }

    protected abstract boolean showAd(final Activity activity);

    protected abstract boolean isLoading();

    /**
     * Stores the action and runs it at once in RUN_BEFORE_SHOW. After tryShowNow returns, it runs
     * the action if no ad was shown or the state is RUN_AFTER_SHOW. Because runPendingAction nulls
     * the action, it runs at most once even when both checks apply. The return value reports
     * whether tryShowNow showed an ad.
     */
    public final boolean show(final Runnable pendingAction) {
        this.pendingAction = pendingAction;
        if (this.getState() == AdState.RUN_BEFORE_SHOW) {
            this.runPendingAction();
            AdLoader.resetInterstitialState();
        }
        final boolean tryShowNow = this.tryShowNow();
        if (!tryShowNow || this.getState() == AdState.RUN_AFTER_SHOW) {
            this.runPendingAction();
            AdLoader.resetInterstitialState();
        }
        return tryShowNow;
    }

    protected abstract int getState();

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                switch (PlaybackEvents.PlaybackState.valueOf(intent.getStringExtra(""))) {
                    case Paused: {
                        // Only the first Paused broadcast after awaitingAudio is set is saved,
                        // because the flag is cleared straight after.
                        if (InterstitialHelperBase.awaitingAudio) {
                            InterstitialHelperBase.lastAudio = intent.getParcelableExtra("");
                            InterstitialHelperBase.awaitingAudio = false;
                            return;
                        }
                    }
                    default: {}
                }
            }
        }
    }
}
