// Stand-in for the Firebase Realtime Database client's DataSnapshot: an unchanging node of the
// in-memory tree of FirebaseDatabase, read as plain values or, through Gson, as an object.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** Map, List, String, Long, Double or Boolean; null when nothing is there. */
    public Object getValue() {
        return FirebaseDatabase.toValue(node);
    }

    /** Fills the class's fields by their names; null when nothing is there. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(getValue()), valueType);
    }

    /** In key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(node).entrySet()) {
            children.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return children;
    }
}
