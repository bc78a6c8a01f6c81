package com.DorleVia.PixelStudio.activity;

import app.ProjectState;

import com.DorleVia.PixelStudio.analytics.Analytics;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Records leaving the Saved screen as an analytics event through the application's tracker.
 */
public class ExitHandler {

    public static void onExit() {
        if (ProjectState.appContext != null) {
            ((Analytics) ProjectState.appContext).getTracker(Analytics.TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder().set("&ec", "Saved").set("&ea", "Exit").build());
        }
    }
}
