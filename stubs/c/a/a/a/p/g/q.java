// Stand-in for the crash-reporting settings lookup modes.
package c.a.a.a.p.g;

public enum q {
    USE_CACHE,
    SKIP_CACHE_LOOKUP
}
