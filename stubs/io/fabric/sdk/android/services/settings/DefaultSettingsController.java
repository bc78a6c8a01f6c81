// Stand-in for the crash-reporting settings controller: settings are made locally from the
// request values and cached in memory; nothing is fetched.
package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.common.DataCollectionArbiter;
import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;

public class DefaultSettingsController implements SettingsController {
    private final SettingsRequest request;
    private final SystemCurrentTimeProvider clock;
    private final DefaultSettingsJsonTransform builder;
    private final DefaultCachedSettingsIo cache;
    private final DataCollectionArbiter dataControl;

    public DefaultSettingsController(Kit kit, SettingsRequest request, SystemCurrentTimeProvider clock, DefaultSettingsJsonTransform builder, DefaultCachedSettingsIo cache, DefaultSettingsSpiCall call, DataCollectionArbiter dataControl) {
        this.request = request;
        this.clock = clock;
        this.builder = builder;
        this.cache = cache;
        this.dataControl = dataControl;
    }

    /**
     * Null while data collection is off. USE_CACHE returns the cached settings if any; otherwise
     * new settings are made and cached.
     */
    @Override
    public SettingsData loadSettingsData(SettingsCacheBehavior mode) {
        if (dataControl != null && !dataControl.isDataCollectionEnabled()) {
            return null;
        }
        if (mode == SettingsCacheBehavior.USE_CACHE) {
            SettingsData cached = cache.readCachedSettings();
            if (cached != null) {
                return cached;
            }
        }
        SettingsData settings = builder.build(request, clock.getCurrentTimeMillis());
        cache.writeCachedSettings(settings);
        return settings;
    }
}
