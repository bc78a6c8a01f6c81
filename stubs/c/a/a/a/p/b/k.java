// Stand-in for the crash-reporting install source: whether an installer package is known.
package c.a.a.a.p.b;

public enum k {
    UNKNOWN(0),
    INSTALLER(1);

    /** The source's id, as sent with settings requests. */
    public final int b;

    k(int id) {
        this.b = id;
    }

    /** The source for the installer package name, which may be null. */
    public static k a(String installer) {
        return installer == null || installer.isEmpty() ? UNKNOWN : INSTALLER;
    }
}
