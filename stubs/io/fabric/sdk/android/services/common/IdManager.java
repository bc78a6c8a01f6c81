// Stand-in for the crash-reporting id provider: the app id it was given, plus values read from
// the device and the app's install.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class IdManager {
    /** The app id. */
    public String appIdentifier;
    private final Context context;

    public IdManager(Context context, String appId) {
        this.context = context;
        this.appIdentifier = appId;
    }

    /** The package that installed the app, or null if unknown. */
    public String getInstallerPackageName() {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device id, or null if the device has none. */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** value without slashes, so it can sit in a request path; null stays null. */
    public String removeForwardSlashesIn(String value) {
        return value == null ? null : value.replace("/", "");
    }

    /** The device model. */
    public String getModelName() {
        return removeForwardSlashesIn(Build.MODEL);
    }
}
