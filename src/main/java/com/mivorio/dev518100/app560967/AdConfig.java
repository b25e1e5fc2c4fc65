/*
 * Holds the placement names passed to AdLoader.loadBanner; it can't be instantiated.
 */
package com.mivorio.dev518100.app560967;

/**
 * Where the app shows ads.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        /** The banner below a gallery's photos. */
        CONTENT
    }
}
