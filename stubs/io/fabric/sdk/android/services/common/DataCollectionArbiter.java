// Stand-in for the crash-reporting data collection switch.
package io.fabric.sdk.android.services.common;

public class DataCollectionArbiter {
    private final boolean enabled;

    public DataCollectionArbiter(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether data collection is on. */
    public boolean isDataCollectionEnabled() {
        return enabled;
    }
}
