/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in FirebaseDatabase's tree.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", parts(path));
    }

    static String[] parts(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts.toArray(new String[0]);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path + "/" + child);
    }

    public String getKey() {
        String[] parts = parts(path);
        return parts.length == 0 ? null : parts[parts.length - 1];
    }

    /** Stores the value (an object's fields, a map, a string or a number) at this path. */
    public void setValue(Object value) {
        // Written at once; Firebase writes asynchronously and returns a Task.
        database.write(path, database.gson.toJsonTree(value));
    }

    /** Calls the listener with the value now at this path, on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        // Fires once, with the value read now: later writes never reach this listener, unlike
        // Firebase, which calls it again on each change.
        final String error = database.failReadsWith;
        final DataSnapshot snapshot = new DataSnapshot(database.gson, getKey(), database.read(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onCancelled(new DatabaseError(error));
                } else {
                    listener.onDataChange(snapshot);
                }
            }
        });
        return listener;
    }
}
