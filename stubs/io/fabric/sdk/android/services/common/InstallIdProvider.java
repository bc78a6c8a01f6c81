// Stand-in for the crash-reporting install id: a random id made on first use and kept in the
// app's private preferences.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallIdProvider {
    private static final String PREFS = "crash_reporting_ids";
    private static final String KEY = "install_id";

    public synchronized String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
