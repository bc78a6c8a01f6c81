// Stand-in for the analytics hit builder base: collects hit parameters and builds a copy of them.
package b.e.b.a.a;

import java.util.HashMap;
import java.util.Map;

public class g<T extends g<T>> {
    private final Map<String, String> params = new HashMap<>();

    /** Sets a parameter and returns this builder. */
    @SuppressWarnings("unchecked")
    public T b(String key, String value) {
        params.put(key, value);
        return (T) this;
    }

    /** Builds the hit: a copy of the parameters set so far. */
    public Map<String, String> a() {
        return new HashMap<>(params);
    }
}
