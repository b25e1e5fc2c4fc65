/*
 * A Robolectric shadow that replaces WallpaperManager.setStream, so that every call fails.
 */
package com.mivorio.dev518100.app560967;

import android.app.WallpaperManager;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.IOException;
import java.io.InputStream;

/** A device whose wallpaper service fails to take a new wallpaper, for tests. */
@Implements(WallpaperManager.class)
public class FailingWallpaperManager extends ShadowWallpaperManager {

    /** Throws the IOException that the real method declares and Robolectric's shadow does not. */
    @Implementation
    @Override
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        // T is bound to RuntimeException, so the compiler lets the checked IOException through.
        // The cast is erased, so the IOException itself propagates at run time.
        FailingWallpaperManager.<RuntimeException>raise(new IOException("the wallpaper service failed"));
        // Never reached; only the compiler needs it.
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable failure) throws T {
        throw (T) failure;
    }
}
