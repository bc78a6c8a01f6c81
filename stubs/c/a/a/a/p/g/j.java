// Stand-in for the crash-reporting settings builder: turns request values into settings.
package c.a.a.a.p.g;

public class j {
    public s a(t request, long nowMillis) {
        return new s(request, nowMillis);
    }
}
