package com.DorleVia.PixelStudio.activity;

import android.content.Intent;

import app.ProjectState;

/**
 * Back on Title leaves the app by sending the user to the home screen.
 */
public class BackPressHandler {

    public static void handleBackPress() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ProjectState.appContext.startActivity(home);
    }
}
