// Stand-in for the crash-reporting settings cache: keeps the last settings in memory.
package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.Kit;

public class DefaultCachedSettingsIo {
    private SettingsData saved;

    public DefaultCachedSettingsIo(Kit kit) {
    }

    /** The saved settings, or null. */
    public synchronized SettingsData readCachedSettings() {
        return saved;
    }

    public synchronized void writeCachedSettings(SettingsData settings) {
        saved = settings;
    }
}
