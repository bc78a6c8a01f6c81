package com.DorleVia.PixelStudio.analytics;

import android.app.Application;

import java.util.HashMap;

/**
 * The application class. It keeps one analytics tracker per tracker type.
 */
public class Analytics extends Application {

    public enum TrackerType {
        APP_TRACKER
    }

    public HashMap<TrackerType, b.e.b.a.a.j> trackers = new HashMap<>();

    /**
     * Creates the tracker for type on first use and returns the same one afterwards.
     */
    public synchronized b.e.b.a.a.j getTracker(TrackerType type) {
        if (!trackers.containsKey(type)) {
            trackers.put(type, new b.e.b.a.a.j());
        }
        return trackers.get(type);
    }
}
