/*
 * Lazily creates and caches one Tracker per TrackerType in a single shared instance, so repeated
 * lookups for the same type return the same Tracker.
 */
package com.renveren.ototoy;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out one analytics Tracker per tracker type.
 */
public final class AnalyticsHelper {

    public enum TrackerType {
        APP
    }

    private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    private final Map<TrackerType, Tracker> trackers = new EnumMap<>(TrackerType.class);

    public static AnalyticsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized keeps two threads asking for the same type at once from each creating and
     * storing a different Tracker.
     */
    public synchronized Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
