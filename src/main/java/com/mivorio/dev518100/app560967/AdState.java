/*
 * Plain int codes, 0 to 3, that a helper's getState returns; InterstitialHelper returns
 * RUN_AFTER_SHOW.
 */
package com.mivorio.dev518100.app560967;

/**
 * When InterstitialHelperBase runs its caller's action: before the ad shows, after it shows, once
 * an ad loads, or once an ad loads or fails to.
 */
final class AdState {

    static final int RUN_BEFORE_SHOW = 0;
    static final int RUN_AFTER_SHOW = 1;
    static final int RUN_ON_LOADED = 2;
    static final int RUN_ON_LOADED_OR_FAILED = 3;

    private AdState() {
    }
}
