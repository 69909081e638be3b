// Stand-in for the Firebase Realtime Database client: an in-memory JSON tree in the app's process,
// started from the seed file firebase-seed.json, with listeners called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Holds the tree and the listeners. A node is a TreeMap (children in key order) or a String,
 * Long, Double or Boolean leaf; empty nodes are removed. Writes copy the nodes along their path,
 * so a snapshot never changes once taken.
 */
public class FirebaseDatabase {

    static final Gson GSON = new Gson();
    // In ASCII order, so push keys sort in the order they were made.
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private Object root;
    private long lastPushTime;
    private long pushCounter;

    /**
     * Unlike the real client, no FirebaseApp or server is involved: the tree is read from
     * firebase-seed.json on the class path.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.loadSeed();
        }
        return instance;
    }

    /**
     * For tests: drops every listener and puts the tree back to the seed. References already
     * handed out stay valid.
     */
    public static synchronized void resetForTests() {
        getInstance().loadSeed();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private synchronized void loadSeed() {
        for (Registration r : registrations) {
            r.active = false;
        }
        registrations.clear();
        try (Reader reader = new InputStreamReader(FirebaseDatabase.class.getClassLoader()
                .getResourceAsStream("firebase-seed.json"), StandardCharsets.UTF_8)) {
            root = toNode(JsonParser.parseReader(reader).getAsJsonObject().get("database"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes each value at base + its key (a relative path; "" is base itself), then fires. */
    synchronized void write(List<String> base, Map<String, Object> values) {
        Object before = root;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            List<String> path = new ArrayList<>(base);
            path.addAll(split(entry.getKey()));
            root = put(root, path, 0, toNode(GSON.toJsonTree(entry.getValue())));
        }
        for (Registration r : registrations) {
            dispatch(r, r.query.valueIn(before), r.query.valueIn(root), false);
        }
    }

    /** One of value and child is null. */
    synchronized void attach(Query query, ValueEventListener value, ChildEventListener child,
                             boolean single) {
        Registration r = new Registration(query, value, child, single);
        registrations.add(r);
        dispatch(r, null, query.valueIn(root), true);
    }

    synchronized void detach(List<String> path, ValueEventListener value, ChildEventListener child) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.value == value && r.child == child && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    /** 8 characters of time, then 12 of a counter that starts at random each millisecond. */
    synchronized String pushKey() {
        long time = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCounter = time == lastPushTime ? pushCounter + 1 : random.nextLong() >>> 8;
        lastPushTime = time;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (time & 63));
        }
        long counter = pushCounter;
        for (int i = 19; i >= 8; i--, counter >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (counter & 63));
        }
        return new String(key);
    }

    private void dispatch(Registration r, Object before, Object after, boolean attached) {
        if (!attached && Objects.equals(before, after)) {
            return;
        }
        String key = r.query.path.isEmpty() ? null : r.query.path.get(r.query.path.size() - 1);
        if (r.value != null) {
            post(new Event(r, Event.VALUE, new DataSnapshot(key, after), null));
            return;
        }
        Map<String, Object> old = children(before);
        Map<String, Object> now = children(after);
        for (Map.Entry<String, Object> child : old.entrySet()) {
            if (!now.containsKey(child.getKey())) {
                post(new Event(r, Event.REMOVED, new DataSnapshot(child.getKey(), child.getValue()), null));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> child : now.entrySet()) {
            Object was = old.get(child.getKey());
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            if (was == null) {
                post(new Event(r, Event.ADDED, snapshot, previous));
            } else if (!was.equals(child.getValue())) {
                post(new Event(r, Event.CHANGED, snapshot, previous));
            }
            previous = child.getKey();
        }
    }

    private void post(Event event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private synchronized boolean takeEvent(Registration r) {
        if (r.active && r.single) {
            r.active = false;
            registrations.remove(r);
            return true;
        }
        return r.active;
    }

    // Tree helpers, shared with Query and DataSnapshot.

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            node = children(node).get(segment);
        }
        return node;
    }

    /** Returns a copy of node with value at path; a null value deletes, and emptied nodes go. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(children(node));
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Gson's tree to a node: arrays become maps keyed "0", "1", ...; whole numbers become Long. */
    static Object toNode(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            double d = primitive.getAsDouble();
            long l = primitive.getAsLong();
            return l == d ? (Object) l : (Object) d;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                Object child = toNode(element.getAsJsonArray().get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = toNode(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** A node as the app gets it: HashMap, or ArrayList when the keys are mostly 0..n. */
    static Object toValue(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = children(node);
        int max = -1;
        for (String key : map.keySet()) {
            if (!key.matches("0|[1-9][0-9]{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(key));
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toValue(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), toValue(entry.getValue()));
        }
        return copy;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean single;
        boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child,
                     boolean single) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.single = single;
        }
    }

    private class Event implements Runnable {
        static final int VALUE = 0;
        static final int ADDED = 1;
        static final int CHANGED = 2;
        static final int REMOVED = 3;

        final Registration registration;
        final int kind;
        final DataSnapshot snapshot;
        final String previous;

        Event(Registration registration, int kind, DataSnapshot snapshot, String previous) {
            this.registration = registration;
            this.kind = kind;
            this.snapshot = snapshot;
            this.previous = previous;
        }

        @Override
        public void run() {
            if (!takeEvent(registration)) {
                return;
            }
            if (kind == VALUE) {
                registration.value.onDataChange(snapshot);
            } else if (kind == ADDED) {
                registration.child.onChildAdded(snapshot, previous);
            } else if (kind == CHANGED) {
                registration.child.onChildChanged(snapshot, previous);
            } else {
                registration.child.onChildRemoved(snapshot);
            }
        }
    }
}
