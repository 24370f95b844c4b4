/*
 * Stand-in for Firebase Realtime Database (Google's servers can't be reached here).
 * One JSON tree for the whole process, loaded at first use from data.json beside this file;
 * writes land in the tree and read back. Listeners are called on the main thread.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final JsonObject root;
    final Gson gson = new Gson();
    boolean persistenceEnabled;
    String failReadsWith;

    private FirebaseDatabase(JsonObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try (Reader reader = new InputStreamReader(
                    FirebaseDatabase.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
                instance = new FirebaseDatabase(new JsonParser().parse(reader).getAsJsonObject());
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the database stand-in's data.json", e);
            }
        }
        return instance;
    }

    /** Kept for the caller; the tree lives in memory for the process either way. */
    public void setPersistenceEnabled(boolean enabled) {
        // Never throws, unlike Firebase, which refuses it once the database is in use.
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Path characters aren't checked, where Firebase rejects '.', '#', '$', '[' and ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * For tests: every read after this call is cancelled with a DatabaseError carrying the
     * message, as the server does when it refuses a read; null reads normally again.
     */
    public void failReadsWith(String message) {
        failReadsWith = message;
    }

    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String part : DatabaseReference.parts(path)) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(part);
        }
        return node;
    }

    synchronized void write(String path, JsonElement value) {
        String[] parts = DatabaseReference.parts(path);
        JsonObject node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            JsonElement next = node.get(parts[i]);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                node.add(parts[i], next);
            }
            node = next.getAsJsonObject();
        }
        if (value == null || value.isJsonNull()) {
            node.remove(parts[parts.length - 1]);
        } else {
            node.add(parts[parts.length - 1], value);
        }
    }
}
