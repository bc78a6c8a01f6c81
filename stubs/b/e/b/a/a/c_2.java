// Stand-in for the analytics client's per-process entry point: keeps the dry-run flag and records
// which activities started and stopped, by class name. Nothing is sent anywhere.
package b.e.b.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private static c_2 instance;

    /** Dry-run flag: when set, callers skip reporting activity starts and stops. */
    public boolean h;
    public final List<String> started = new ArrayList<>();
    public final List<String> stopped = new ArrayList<>();

    private c_2() {
    }

    /** One instance per process; the context is not needed to build it. */
    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Records that the activity started. */
    public synchronized void b(Activity a) {
        started.add(a.getClass().getName());
    }

    /** Records that the activity stopped. */
    public synchronized void d(Activity a) {
        stopped.add(a.getClass().getName());
    }
}
