/*
 * Stores the application context in a static field during onCreate, so getAppContext returns null
 * if it is called before the Application is created.
 */
package com.mivorio.dev518100.app560967;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has none of its own.
 */
public class MivorioApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
