// Stand-in for the Firebase Realtime Database client's Query: a path in the in-memory tree of
// FirebaseDatabase, optionally keeping only the children whose given child equals a value.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath, equalTo);
    }

    /** Keeps the children whose orderByChild child is this string. */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.attach(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.attach(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.attach(this, null, listener, false);
        return listener;
    }

    /** Removes the listener from every query at this path. */
    public void removeEventListener(ValueEventListener listener) {
        database.detach(path, listener, null);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.detach(path, null, listener);
    }

    /** This query's node in the given tree, filtered; null when nothing is there. */
    Object valueIn(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (orderBy == null || equalTo == null || node == null) {
            return node;
        }
        TreeMap<String, Object> matching = new TreeMap<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(node).entrySet()) {
            if (equalTo.equals(FirebaseDatabase.get(child.getValue(), FirebaseDatabase.split(orderBy)))) {
                matching.put(child.getKey(), child.getValue());
            }
        }
        return matching.isEmpty() ? null : matching;
    }
}
