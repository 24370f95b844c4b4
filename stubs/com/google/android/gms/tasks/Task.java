/*
 * Stand-in for Google Play services' Task: an outcome that is already known, handed to failure
 * listeners on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Only failure listeners exist here; Play services' Task also offers success and complete
 * listeners.
 */
public class Task<T> {
    private final Exception exception;

    /** exception: why the task failed, or null when it succeeded. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }
}
