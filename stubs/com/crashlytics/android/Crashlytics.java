/*
 * Stand-in for Crashlytics: log lines and the user id go to the device log instead of Google's
 * servers.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "user: " + identifier);
    }
}
