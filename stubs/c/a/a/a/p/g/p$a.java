// Stand-in for the marker type taken by the settings holder's constructor.
package c.a.a.a.p.g;

public class p$a {
}
