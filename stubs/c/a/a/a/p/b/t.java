// Stand-in for the crash-reporting clock.
package c.a.a.a.p.b;

public class t {
    /** The current time in milliseconds. */
    public long a() {
        return System.currentTimeMillis();
    }
}
