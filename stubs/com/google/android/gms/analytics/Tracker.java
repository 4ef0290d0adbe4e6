/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics-impl, which no registry serves):
 * keeps the fields set on it and writes each hit, with them, to the log. Sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.i("Tracker", "hit " + all);
    }
}
