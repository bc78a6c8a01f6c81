// Stand-in for the crash-reporting settings lookup modes.
package io.fabric.sdk.android.services.settings;

public enum SettingsCacheBehavior {
    USE_CACHE,
    SKIP_CACHE_LOOKUP
}
