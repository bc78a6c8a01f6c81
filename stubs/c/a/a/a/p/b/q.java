// Stand-in for the crash-reporting id provider: the app id it was given, plus values read from
// the device and the app's install.
package c.a.a.a.p.b;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class q {
    /** The app id. */
    public String f_2;
    private final Context context;

    public q(Context context, String appId) {
        this.context = context;
        this.f_2 = appId;
    }

    /** The package that installed the app, or null if unknown. */
    public String d() {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device id, or null if the device has none. */
    public String e() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** value without slashes, so it can sit in a request path; null stays null. */
    public String f(String value) {
        return value == null ? null : value.replace("/", "");
    }

    /** The device model. */
    public String b() {
        return f(Build.MODEL);
    }
}
