// Stand-in for the Firebase Realtime Database client's DatabaseReference: a location in the
// in-memory tree of FirebaseDatabase; writes go straight into that tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    /** pathString may hold several segments, e.g. "a/b". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the node with the value's fields (Gson's names); null deletes it. */
    public void setValue(Object value) {
        database.write(path, Collections.singletonMap("", value));
    }

    /** Each key is a path under this reference ("/a/b/c" too); a null value deletes that node. */
    public void updateChildren(Map<String, Object> update) {
        database.write(path, update);
    }
}
