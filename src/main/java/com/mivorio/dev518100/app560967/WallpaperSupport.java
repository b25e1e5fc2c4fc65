/*
 * A single static check of WallpaperManager against the application context.
 */
package com.mivorio.dev518100.app560967;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells whether this device can set a wallpaper at all.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * True when WallpaperManager says wallpapers are not supported or not allowed. Releases before
     * API 24 can't say, and are taken to allow them.
     */
    public static boolean isDisabled() {
        // isWallpaperSupported arrived in API 23 and isSetWallpaperAllowed in API 24, so both are
        // called only from API 24 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
