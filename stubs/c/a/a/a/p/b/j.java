// Stand-in for the crash-reporting data collection switch.
package c.a.a.a.p.b;

public class j {
    private final boolean enabled;

    public j(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether data collection is on. */
    public boolean a() {
        return enabled;
    }
}
