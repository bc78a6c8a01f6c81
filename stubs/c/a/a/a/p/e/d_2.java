// Stand-in for the crash-reporting request factory: there is no network, so it makes no requests.
package c.a.a.a.p.e;

public class d_2 {
    public d_2() {
    }
}
