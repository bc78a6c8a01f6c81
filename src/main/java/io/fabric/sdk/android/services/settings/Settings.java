/*
 * Keeps one process-wide settings source, reached through LazyHolder.INSTANCE because the
 * constructor is private. initialize() builds a DefaultSettingsController from the kit's context
 * and device identifiers, once. loadSettingsSkippingCache() then asks that controller for fresh
 * data and publishes it to threads blocked in awaitSettingsData(). initialize() must be called
 * before any load.
 */
package io.fabric.sdk.android.services.settings;

import android.content.Context;
import android.os.Build;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.DataCollectionArbiter;
import io.fabric.sdk.android.services.common.DeliveryMechanism;
import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.common.InstallIdProvider;
import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.network.HttpRequestFactory;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Publishes one SettingsData to any number of threads: loadSettingsSkippingCache() stores it and
 * opens the latch, and awaitSettingsData() blocks until then.
 */
public class Settings {
    /**
     * Holds the latest loaded value; a later load replaces it, and awaitSettingsData() returns
     * whatever is current.
     */
    public final AtomicReference<SettingsData> settingsData = new AtomicReference<>();
    /**
     * Count of one, so the first load releases every waiter; later countDown() calls have no
     * effect.
     */
    public final CountDownLatch settingsDataLatch = new CountDownLatch(1);
    public SettingsController settingsController;
    /**
     * Once true, later initialize() calls return at once, even with different arguments.
     */
    public boolean initialized;

    private Settings() {
    }

    /**
     * Waits until loadSettingsSkippingCache() has run once, then returns the stored value, which
     * may be null. If interrupted, it returns null when Fabric.getLogger() is non-null and
     * otherwise throws NullPointerException.
     */
    public SettingsData awaitSettingsData() {
        try {
            this.settingsDataLatch.await();
            return this.settingsData.get();
        } catch (InterruptedException e) {
            if (Fabric.getLogger() != null) {
                return null;
            }
            throw null;
        }
    }

    public synchronized Settings initialize(Kit kit, IdManager idInfo, HttpRequestFactory requestFactory, String versionCode, String versionName, String urlOverride, DataCollectionArbiter dataControl) {
        if (this.initialized) {
            return this;
        }
        // A controller already assigned is kept rather than replaced.
        if (this.settingsController == null) {
            Context context = kit.context;
            String appId = idInfo.appIdentifier;
            String installId = new InstallIdProvider().getInstallId(context);
            String versionSource = idInfo.getInstallerPackageName();
            SystemCurrentTimeProvider timeProvider = new SystemCurrentTimeProvider();
            DefaultSettingsJsonTransform transform = new DefaultSettingsJsonTransform();
            DefaultCachedSettingsIo store = new DefaultCachedSettingsIo(kit);
            String appHash = CommonUtils.getAppHash(context);
            // The app identifier is inserted into the settings endpoint; urlOverride is passed
            // alongside it to the call object.
            DefaultSettingsSpiCall call = new DefaultSettingsSpiCall(kit, urlOverride, String.format(Locale.US, "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", appId), requestFactory);
            String idValue = idInfo.getDeviceId();
            // Build version strings go through removeForwardSlashesIn before they are placed in
            // the request.
            String incremental = idInfo.removeForwardSlashesIn(Build.VERSION.INCREMENTAL);
            String release = idInfo.removeForwardSlashesIn(Build.VERSION.RELEASE);
            String modelValue = idInfo.getModelName();
            // The request carries a SHA-1 of the package name and a delivery-mechanism id derived
            // from the installer package name.
            this.settingsController = new DefaultSettingsController(kit, new SettingsRequest(installId, idValue, incremental, release, modelValue, CommonUtils.sha1(CommonUtils.getPackageName(context)), versionName, versionCode, DeliveryMechanism.determineFrom(versionSource).id, appHash), timeProvider, transform, store, call, dataControl);
        }
        this.initialized = true;
        return this;
    }

    /**
     * initialize() must run first; otherwise settingsController is null and this throws.
     */
    public boolean loadSettingsSkippingCache() {
        synchronized (this) {
            // Reads with SKIP_CACHE_LOOKUP, so the cached copy is not consulted for this load.
            SettingsData settings = this.settingsController.loadSettingsData(SettingsCacheBehavior.SKIP_CACHE_LOOKUP);
            this.settingsData.set(settings);
            // releases callers waiting in awaitSettingsData()
            this.settingsDataLatch.countDown();
            // A null result is stored and released to waiters before this check runs; with a
            // logger present, the method returns false.
            if (settings == null && Fabric.getLogger() == null) {
                throw null;
            }
            return settings != null;
        }
    }

    /**
     * The JVM creates INSTANCE on first access to this holder, and class initialization runs only
     * once.
     */
    public static class LazyHolder {
        public static final Settings INSTANCE = new Settings();
    }
}
