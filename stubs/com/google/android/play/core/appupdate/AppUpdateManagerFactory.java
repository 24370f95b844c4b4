/*
 * Stand-in for Play Core's in-app update (the Play Store app is the host and isn't here).
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    /**
     * The context is ignored.
     */
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
