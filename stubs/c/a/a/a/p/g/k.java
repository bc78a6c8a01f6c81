// Stand-in for the crash-reporting settings web call: it only keeps the address, since there is
// no network and nothing is ever sent.
package c.a.a.a.p.g;

public class k {
    /** The override address if one was given, otherwise the default one. */
    public final String url;

    public k(c.a.a.a.l kit, String urlOverride, String url, c.a.a.a.p.e.d_2 requestFactory) {
        this.url = urlOverride == null || urlOverride.isEmpty() ? url : urlOverride;
    }
}
