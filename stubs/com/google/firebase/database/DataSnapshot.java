/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the tree.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Gson gson;
    private final String key;
    private final JsonElement value;

    DataSnapshot(Gson gson, String key, JsonElement value) {
        this.gson = gson;
        this.key = key;
        this.value = value == null ? null : value.deepCopy();
    }

    public String getKey() {
        return key;
    }

    /**
     * Children follow JSON order; Firebase sorts them by key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(gson, entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** The node read into an object of the class by its field names; null where there is none. */
    public <T> T getValue(Class<T> valueType) {
        // Gson maps by field names, ignoring getters and @PropertyName, which Firebase honors.
        return value == null ? null : gson.fromJson(value, valueType);
    }
}
