package com.DorleVia.PixelStudio.activity;

import app.ProjectState;

import com.DorleVia.PixelStudio.analytics.Analytics;

/**
 * Records leaving the Saved screen as an analytics event through the application's tracker.
 */
public class ExitHandler {

    public static void onExit() {
        if (ProjectState.appContext != null) {
            ((Analytics) ProjectState.appContext).getTracker(Analytics.TrackerType.APP_TRACKER).d(new b.e.b.a.a.e().b("&ec", "Saved").b("&ea", "Exit").a());
        }
    }
}
