// Stand-in for the analytics client's per-process entry point: keeps the dry-run flag and records
// which activities started and stopped, by class name. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** When set, callers skip reporting activity starts and stops. */
    private boolean dryRun;
    public final List<String> started = new ArrayList<>();
    public final List<String> stopped = new ArrayList<>();

    private GoogleAnalytics() {
    }

    /** One instance per process; the context is not needed to build it. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    /** Records that the activity started. */
    public synchronized void reportActivityStart(Activity a) {
        started.add(a.getClass().getName());
    }

    /** Records that the activity stopped. */
    public synchronized void reportActivityStop(Activity a) {
        stopped.add(a.getClass().getName());
    }
}
