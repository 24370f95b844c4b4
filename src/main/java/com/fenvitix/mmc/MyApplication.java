/*
 * Enables Firebase Realtime Database disk persistence at process start, before any database
 * reference exists.
 */
package com.fenvitix.mmc;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
