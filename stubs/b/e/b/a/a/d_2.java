// Stand-in for the analytics screen view hit builder.
package b.e.b.a.a;

public class d_2 extends g<d_2> {
    public d_2() {
        b("&t", "screenview");
    }
}
