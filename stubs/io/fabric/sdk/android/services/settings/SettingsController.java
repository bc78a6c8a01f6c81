// Stand-in for the crash-reporting settings controller.
package io.fabric.sdk.android.services.settings;

public interface SettingsController {
    /** Loads settings the way mode says; null when none are available. */
    SettingsData loadSettingsData(SettingsCacheBehavior mode);
}
