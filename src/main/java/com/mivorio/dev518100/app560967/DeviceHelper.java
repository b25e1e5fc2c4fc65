/*
 * Static checks for the wallpaper paths: the set-as chooser flag, and the system wallpaper picker
 * as a fallback, which is found and started directly.
 */
package com.mivorio.dev518100.app560967;

import android.app.Activity;
import android.content.Intent;

/**
 * What the galleries do on devices where setting a wallpaper takes another way.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * Whether a device below API 9 should still take the "set as" chooser. No device is flagged:
     * from API 9 on, every device takes it anyway.
     */
    public static boolean prefersSetAsChooser() {
        return false;
    }

    /**
     * Whether the system's wallpaper picker can stand in when no "set as" chooser starts.
     */
    public static boolean hasWallpaperFallback() {
        // Uses the application context, so MivorioApplication.onCreate must have run;
        // resolveActivity gives null when no activity handles the action.
        return MivorioApplication.getAppContext().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void openWallpaperFallback(Activity activity) {
        // Call only when hasWallpaperFallback is true, since startActivity throws
        // ActivityNotFoundException otherwise.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
