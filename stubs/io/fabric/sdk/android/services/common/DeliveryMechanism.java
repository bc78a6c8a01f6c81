// Stand-in for the crash-reporting install source: whether an installer package is known.
package io.fabric.sdk.android.services.common;

public enum DeliveryMechanism {
    UNKNOWN(0),
    INSTALLER(1);

    /** The source's id, as sent with settings requests. */
    public final int id;

    DeliveryMechanism(int id) {
        this.id = id;
    }

    /** The source for the installer package name, which may be null. */
    public static DeliveryMechanism determineFrom(String installer) {
        return installer == null || installer.isEmpty() ? UNKNOWN : INSTALLER;
    }
}
