// Stand-in for the analytics event hit builder.
package b.e.b.a.a;

public class e extends g<e> {
    public e() {
        b("&t", "event");
    }
}
