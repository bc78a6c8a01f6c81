// Stand-in for the crash-reporting settings controller: settings are made locally from the
// request values and cached in memory; nothing is fetched.
package c.a.a.a.p.g;

public class i implements r {
    private final t request;
    private final c.a.a.a.p.b.t clock;
    private final j builder;
    private final h cache;
    private final c.a.a.a.p.b.j dataControl;

    public i(c.a.a.a.l kit, t request, c.a.a.a.p.b.t clock, j builder, h cache, k call, c.a.a.a.p.b.j dataControl) {
        this.request = request;
        this.clock = clock;
        this.builder = builder;
        this.cache = cache;
        this.dataControl = dataControl;
    }

    /**
     * Null while data collection is off. USE_CACHE returns the cached settings if any; otherwise
     * new settings are made and cached.
     */
    @Override
    public s c(q mode) {
        if (dataControl != null && !dataControl.a()) {
            return null;
        }
        if (mode == q.USE_CACHE) {
            s cached = cache.a();
            if (cached != null) {
                return cached;
            }
        }
        s settings = builder.a(request, clock.a());
        cache.b(settings);
        return settings;
    }
}
