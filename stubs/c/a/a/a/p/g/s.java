// Stand-in for crash-reporting settings: the request values they were made for and when.
package c.a.a.a.p.g;

public class s {
    public final t request;
    public final long createdAtMillis;

    public s(t request, long createdAtMillis) {
        this.request = request;
        this.createdAtMillis = createdAtMillis;
    }
}
