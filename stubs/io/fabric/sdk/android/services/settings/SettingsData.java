// Stand-in for crash-reporting settings: the request values they were made for and when.
package io.fabric.sdk.android.services.settings;

public class SettingsData {
    public final SettingsRequest request;
    public final long createdAtMillis;

    public SettingsData(SettingsRequest request, long createdAtMillis) {
        this.request = request;
        this.createdAtMillis = createdAtMillis;
    }
}
