/*
 * Called before each gallery test, begin clears four pieces of static state by reflection on
 * private members. If a library renames sCache, tearDown or mInstance, begin throws and the test
 * fails before it starts.
 */
package com.mivorio.dev518100.app560967;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric gives each test a new app, with a new files folder, but keeps the classes' static
 * state. A real process starts with no cache of FileProvider's roots, no Glide, no
 * LocalBroadcastManager and no registered audio receiver; nor does each test after this.
 */
final class FreshProcess {

    private FreshProcess() {
    }

    static void begin() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Null makes the next InterstitialHelper register its receiver with the new
        // LocalBroadcastManager.
        InterstitialHelperBase.audioReceiver = null;
    }
}
