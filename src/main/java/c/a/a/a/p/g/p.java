package c.a.a.a.p.g;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Publishes one s to any number of threads: c() stores it and opens the latch, and a() blocks
 * until then.
 */
public class p {
    public final AtomicReference<s> a = new AtomicReference<>();
    public final CountDownLatch b = new CountDownLatch(1);
    public r c_4;
    public boolean d;

    public p(p$a marker) {
    }

    /**
     * Waits until c() has run once, then returns the stored value, which may be null. If
     * interrupted, it returns null when f.c() is non-null and otherwise throws
     * NullPointerException.
     */
    public s a() {
        try {
            this.b.await();
            return this.a.get();
        } catch (InterruptedException e) {
            if (c.a.a.a.f.c() != null) {
                return null;
            }
            throw null;
        }
    }

    public synchronized p b(c.a.a.a.l kit, c.a.a.a.p.b.q idInfo, c.a.a.a.p.e.d_2 requestFactory, String versionCode, String versionName, String urlOverride, c.a.a.a.p.b.j dataControl) {
        // Later calls do nothing, so arguments passed after the first call are ignored.
        if (this.d) {
            return this;
        }
        if (this.c_4 == null) {
            Context context = kit.d;
            String appId = idInfo.f_2;
            String installId = new c.a.a.a.p.b.g().c(context);
            String versionSource = idInfo.d();
            c.a.a.a.p.b.t helper = new c.a.a.a.p.b.t();
            j transform = new j();
            h store = new h(kit);
            String appHash = c.a.a.a.p.b.i.h(context);
            k call = new k(kit, urlOverride, String.format(Locale.US, "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", appId), requestFactory);
            String idValue = idInfo.e();
            String incremental = idInfo.f(Build.VERSION.INCREMENTAL);
            String release = idInfo.f(Build.VERSION.RELEASE);
            String modelValue = idInfo.b();
            this.c_4 = new i(kit, new t(installId, idValue, incremental, release, modelValue, c.a.a.a.p.b.i.e(c.a.a.a.p.b.i.w(context)), versionName, versionCode, c.a.a.a.p.b.k.a(versionSource).b, appHash), helper, transform, store, call, dataControl);
        }
        this.d = true;
        return this;
    }

    /**
     * b() must run first; otherwise c_4 is null and this throws.
     */
    public boolean c() {
        synchronized (this) {
            i controller = (i) this.c_4;
            s settings = controller.c(q.SKIP_CACHE_LOOKUP);
            // The value is set before the countdown so that released waiters read it.
            this.a.set(settings);
            // releases callers waiting in a()
            this.b.countDown();
            if (settings == null && c.a.a.a.f.c() == null) {
                throw null;
            }
            return settings != null;
        }
    }

    public static class b_2 {
        public static final p a = new p(null);
    }
}
