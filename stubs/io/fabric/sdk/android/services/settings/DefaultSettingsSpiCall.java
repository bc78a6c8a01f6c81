// Stand-in for the crash-reporting settings web call: it only keeps the address, since there is
// no network and nothing is ever sent.
package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.network.HttpRequestFactory;

public class DefaultSettingsSpiCall {
    /** The override address if one was given, otherwise the default one. */
    public final String url;

    public DefaultSettingsSpiCall(Kit kit, String urlOverride, String url, HttpRequestFactory requestFactory) {
        this.url = urlOverride == null || urlOverride.isEmpty() ? url : urlOverride;
    }
}
