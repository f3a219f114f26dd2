/*
 * Stores the application context in a static field when the application is created; getAppContext
 * returns null before onCreate runs.
 */
package com.privera.libhhganalytics;

import android.app.Application;
import android.content.Context;

public class LibHhgAnalytics extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
