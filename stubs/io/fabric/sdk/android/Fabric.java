// Stand-in for the crash-reporting entry point: records that reporting started and with which
// kits, and hands each kit the application context. No report is ever sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class Fabric {
    private static final Logger LOGGER = Logger.getLogger("io.fabric.sdk.android");

    public static volatile boolean started;
    public static final List<Kit> kits = new ArrayList<>();

    /** Starts crash reporting once per process; later calls do nothing. */
    public static synchronized void with(Context context, Kit... kits) {
        if (started) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            kit.context = appContext;
            Fabric.kits.add(kit);
        }
        started = true;
    }

    /** The logger; never null. */
    public static Logger getLogger() {
        return LOGGER;
    }
}
