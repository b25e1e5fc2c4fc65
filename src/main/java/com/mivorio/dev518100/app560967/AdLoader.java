/*
 * Static helpers only: loadBanner swaps a banner into a given layout, and interstitialPending is
 * one flag shared by every InterstitialHelper and set in its tryShowNow.
 */
package com.mivorio.dev518100.app560967;

import android.app.Activity;
import android.widget.LinearLayout;

import standin.ads.BannerView;

/**
 * Puts the ad network's banners into the screens, and keeps the interstitial's state.
 */
public final class AdLoader {

    /**
     * Set when an interstitial is asked to show; reset once the caller's action has run or an ad
     * has loaded or failed.
     */
    static boolean interstitialPending;

    private AdLoader() {
    }

    /** Replaces whatever the layout holds with a new banner, so it holds one after each call. */
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        // Clearing first keeps the layout at exactly one banner when a screen loads it again.
        layout.removeAllViews();
        layout.addView(new BannerView(activity));
    }

    static void resetInterstitialState() {
        interstitialPending = false;
    }
}
