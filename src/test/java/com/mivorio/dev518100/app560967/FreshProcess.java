package com.mivorio.dev518100.app560967;

import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric gives each test a new app, with a new files folder, but keeps the classes' static
 * state. A real process starts with neither FileProvider's cache of roots nor Glide; nor does
 * each test after this.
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
    }
}
