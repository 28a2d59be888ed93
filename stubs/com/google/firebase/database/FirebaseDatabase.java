// Stand-in for the Firebase Realtime Database client: a local replacement of the server that serves the
// "database" tree of the JSON file named by the system property firebase.data. With no readable file it never
// connects: listeners are kept and never called. Each listener gets the snapshot of its path once, when it is
// added while online, or at the next goOnline.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    public static final String DATA_FILE_PROPERTY = "firebase.data";

    private static FirebaseDatabase instance;

    private final Map<ValueEventListener, String> waiting = new LinkedHashMap<>();
    private boolean online = true;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public void goOnline() {
        online = true;
        deliver();
    }

    public void goOffline() {
        online = false;
    }

    void addListener(String path, ValueEventListener listener) {
        waiting.put(listener, path);
        deliver();
    }

    void removeListener(ValueEventListener listener) {
        waiting.remove(listener);
    }

    private void deliver() {
        if (!online || waiting.isEmpty()) return;
        Object root = readTree();
        if (root == null) return;
        for (Map.Entry<ValueEventListener, String> entry : new ArrayList<>(waiting.entrySet())) {
            if (!online) return;
            if (waiting.remove(entry.getKey()) == null) continue;
            String path = entry.getValue();
            entry.getKey().onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), valueAt(root, path)));
        }
    }

    private static Object valueAt(Object node, String path) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** The "database" tree of the data file, or null when there is no readable file. */
    private static Object readTree() {
        String file = System.getProperty(DATA_FILE_PROPERTY);
        if (file == null) return null;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            return toValue(json.opt("database"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toValue(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        return json == JSONObject.NULL ? null : json;
    }
}
