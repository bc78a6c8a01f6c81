// Stand-in for an analytics tracker: keeps the fields set on it and, for each hit sent, appends
// the fields merged with the hit to an in-memory list. Nothing leaves the process.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> sent = new ArrayList<>();

    public Tracker() {
    }

    /** Sets a field sent with every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /** Sends a hit: its values win over the fields of the same key. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(fields);
        if (hit != null) {
            merged.putAll(hit);
        }
        sent.add(merged);
    }
}
