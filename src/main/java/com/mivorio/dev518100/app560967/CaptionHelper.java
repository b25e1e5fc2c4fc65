/*
 * Keeps one lazily made instance that reads the short animation time once, then switches or fades
 * a caption view's visibility.
 */
package com.mivorio.dev518100.app560967;

import android.content.Context;
import android.view.View;

/**
 * Shows and hides the photo pages' captions, fading them when asked. One instance serves every
 * page.
 */
public class CaptionHelper {

    private static CaptionHelper instance;

    private final long fadeMillis;

    private CaptionHelper(Context context) {
        // Only the duration is kept, not the context.
        fadeMillis = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static CaptionHelper getInstance(Context context) {
        if (instance == null) instance = new CaptionHelper(context);
        return instance;
    }

    void setVisible(final View caption, final boolean visible, boolean animate) {
        // Cancelling first stops an earlier fade's end action from hiding a caption that was just
        // asked to show.
        caption.animate().cancel();
        if (!animate) {
            // Full alpha undoes any fade that the cancel cut short.
            caption.setAlpha(1f);
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        if (visible && caption.getVisibility() != View.VISIBLE) {
            // Starts from transparent only when the caption is hidden; a caption already visible
            // fades up from its current alpha.
            caption.setAlpha(0f);
            caption.setVisibility(View.VISIBLE);
        }
        caption.animate().alpha(visible ? 1f : 0f).setDuration(fadeMillis).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!visible) caption.setVisibility(View.GONE);
            }
        });
    }
}
