// Stand-in for the crash-reporting settings controller.
package c.a.a.a.p.g;

public interface r {
    /** Loads settings the way mode says; null when none are available. */
    s c(q mode);
}
