// Stand-in for the values a crash-reporting settings request is made of.
package io.fabric.sdk.android.services.settings;

/**
 * Holds ten request values in final fields, set once by the constructor without any checks.
 */
public class SettingsRequest {
    public final String installId;
    public final String deviceId;
    public final String osIncremental;
    public final String osRelease;
    public final String model;
    public final String hashedPackageName;
    public final String versionName;
    public final String versionCode;
    public final int installSource;
    public final String appHash;

    public SettingsRequest(String installId, String deviceId, String osIncremental, String osRelease, String model,
            String hashedPackageName, String versionName, String versionCode, int installSource, String appHash) {
        this.installId = installId;
        this.deviceId = deviceId;
        this.osIncremental = osIncremental;
        this.osRelease = osRelease;
        this.model = model;
        this.hashedPackageName = hashedPackageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.installSource = installSource;
        this.appHash = appHash;
    }
}
