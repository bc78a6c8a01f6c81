// Stand-in for the crash-reporting kit the app starts.
package b.c.a;

public class a_2 extends c.a.a.a.l {
    public a_2() {
    }
}
