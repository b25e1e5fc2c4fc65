/*
 * Wraps one InterstitialAd per helper and feeds its listener callbacks into the base class's
 * onLoaded, onFailed and onHidden. The audio receiver and its broadcast manager live in the base's
 * static fields, so only the first helper of a process registers the receiver and later helpers
 * reuse it. A show attempt either shows a loaded ad or starts a load for the next time.
 */
package com.mivorio.dev518100.app560967;

import android.app.Activity;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import standin.ads.InterstitialAd;

/**
 * The interstitial between the start screen and a gallery, over the ad network. It loads an ad
 * at once and again after each one is hidden; the caller's action runs after the ad shows.
 */
public class InterstitialHelper extends InterstitialHelperBase implements InterstitialAd.Listener {

    private final Activity activity;
    private final InterstitialAd ad;

    public InterstitialHelper(Activity activity) {
        this.activity = activity;
        // The static receiver is null only in a fresh process, or after FreshProcess.begin in
        // tests.
        if (audioReceiver == null) {
            appContext = activity.getApplicationContext();
            broadcastManager = LocalBroadcastManager.getInstance(appContext);
            audioReceiver = new AudioServiceReceiver();
            broadcastManager.registerReceiver(audioReceiver, new IntentFilter(""));
        }
        ad = new InterstitialAd(this);
        loadAd();
    }

    /** Shows the ad if one is loaded; else starts a load for the next time, unless one runs. */
    @Override
    protected boolean tryShowNow() {
        // Set before the checks, so the flag is up even when no ad shows.
        AdLoader.interstitialPending = true;
        if (enabled && isReady()) return showAd(activity);
        // No second load starts while one is running.
        if (!isLoading()) loadAd();
        return false;
    }

    @Override
    protected void loadAd() {
        ad.load();
    }

    @Override
    protected boolean isReady() {
        return ad.isLoaded();
    }

    @Override
    protected boolean showAd(Activity activity) {
        return ad.show(activity);
    }

    @Override
    protected boolean isLoading() {
        return ad.isLoading();
    }

    @Override
    protected void onHidden() {
        loadAd();
    }

    @Override
    protected int getState() {
        return AdState.RUN_AFTER_SHOW;
    }

    @Override
    public void onAdLoaded() {
        onLoaded();
    }

    @Override
    public void onAdFailed() {
        onFailed();
    }

    @Override
    public void onAdHidden() {
        onHidden();
    }
}
