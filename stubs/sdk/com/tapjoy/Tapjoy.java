/* Stand-in for Tapjoy's SDK (not available here): keeps the started activity. */
package com.tapjoy;

import android.app.Activity;

public class Tapjoy {
    public static Activity activity;

    public static void onActivityStart(Activity a) { activity = a; }

    public static void onActivityStop(Activity a) { activity = null; }

    /**
     * Ignores the id here, unlike Tapjoy.
     */
    public static void setUserID(String id) { }

    public static void setUserConsent(String consent) { }
}
