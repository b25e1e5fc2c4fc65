/*
 * Subclasses answer the abstract hooks with constants or resources. onCreate reads them in a fixed
 * order: style, window colour, layout, then toolbar and Up, and last the delayed ad load on a
 * main-thread handler that each instance owns. Up navigation starts the first parent class by name
 * and finishes the screen. NavigationHelper is a separate, stateless check of a navigation style
 * name.
 */
package com.mivorio.dev518100.app560967;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of every screen. Its onCreate lays the detail style over the theme, sets the layout
 * through the setContentView() hook and the layout's toolbar as the action bar, and shows Up on a
 * detail screen whose parent is reachable. It names the screen in the log when it resumes, and
 * calls onDelayedAdLoad a few seconds after the screen is created, unless it is destroyed first.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    private static final String TAG = "MivorioActivity";
    /**
     * Three seconds after onCreate. A gallery left open for four seconds has run onDelayedAdLoad
     * once, which GalleryTest checks through its replaced banner.
     */
    private static final long DELAYED_AD_LOAD_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and before the layout, so inflated views take the style's
        // attributes; true lets the style override the theme's values.
        getTheme().applyStyle(getDetailOverridesResId(), true);
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
        setContentView();
        if (isToolbarEnabled()) {
            // When isToolbarEnabled is true, the layout set just above needs a view with the id
            // toolbar.
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() && isParentReachable());
        }
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, getActivityTypeForAnalytics() + " screen: " + getActivityTitleForAnalytics());
    }

    @Override
    protected void onDestroy() {
        // Removed before the super call, so a destroyed screen never gets onDelayedAdLoad.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /**
     * Up brings back the existing instance of the first parent class and finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Needs a non-empty array. With CLEAR_TOP and SINGLE_TOP, a parent already in the task
            // has the screens above it cleared and receives the intent in onNewIntent, instead of
            // being created again.
            Intent parent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(parent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        // Call only after onCreate has set the toolbar as the action bar.
        getSupportActionBar().setTitle(resId);
    }

    /**
     * The style laid over the theme before the layout is set. Detail screens swap it for its
     * pinned counterpart.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    /** Sets the screen's layout; onCreate calls it before it looks up the toolbar. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    /** Whether the window's background takes the colour window_background. */
    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Tells whether a parent screen is reachable under a navigation style: only under the style
     * that the app's navigation_style setting names.
     */
    public static class NavigationHelper {
        public boolean isParentReachable(Context context, String style) {
            // A null style throws NullPointerException; the match is exact and case-sensitive.
            return style.equals(context.getString(R.string.navigation_style));
        }
    }
}
