// Stand-in for the crash-reporting settings builder: turns request values into settings.
package io.fabric.sdk.android.services.settings;

public class DefaultSettingsJsonTransform {
    public SettingsData build(SettingsRequest request, long nowMillis) {
        return new SettingsData(request, nowMillis);
    }
}
