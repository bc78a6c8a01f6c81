package com.DorleVia.PixelStudio.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application class. It keeps one analytics tracker per tracker type.
 */
public class Analytics extends Application {

    public enum TrackerType {
        APP_TRACKER
    }

    public HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    /**
     * Creates the tracker for type on first use and returns the same one afterwards.
     */
    public synchronized Tracker getTracker(TrackerType type) {
        if (!trackers.containsKey(type)) {
            trackers.put(type, new Tracker());
        }
        return trackers.get(type);
    }
}
