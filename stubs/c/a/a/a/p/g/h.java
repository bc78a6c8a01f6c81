// Stand-in for the crash-reporting settings cache: keeps the last settings in memory.
package c.a.a.a.p.g;

public class h {
    private s saved;

    public h(c.a.a.a.l kit) {
    }

    /** The saved settings, or null. */
    public synchronized s a() {
        return saved;
    }

    public synchronized void b(s settings) {
        saved = settings;
    }
}
