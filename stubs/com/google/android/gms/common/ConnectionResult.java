// Stand-in for the Play services connection result codes: only the codes the availability
// check reports.
package com.google.android.gms.common;

public class ConnectionResult {
    /** The services are present and usable. */
    public static final int SUCCESS = 0;
    /** The services are not installed. */
    public static final int SERVICE_MISSING = 1;
}
