// Stand-in for the crash-reporting clock.
package io.fabric.sdk.android.services.common;

public class SystemCurrentTimeProvider {
    /** The current time in milliseconds. */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
