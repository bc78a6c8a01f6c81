// Stand-in for the crash-reporting entry point: records that reporting started and with which
// kits, and hands each kit the application context. No report is ever sent.
package c.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class f {
    private static final Logger LOGGER = Logger.getLogger("c.a.a.a");

    public static volatile boolean started;
    public static final List<Object> kits = new ArrayList<>();

    /** Starts crash reporting once per process; later calls do nothing. */
    public static synchronized void f(Context context, Object... kits) {
        if (started) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Object kit : kits) {
            if (kit instanceof l) {
                ((l) kit).d = appContext;
            }
            f.kits.add(kit);
        }
        started = true;
    }

    /** The logger; never null. */
    public static Logger c() {
        return LOGGER;
    }
}
