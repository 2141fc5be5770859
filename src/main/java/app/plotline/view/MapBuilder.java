/*
 * Builds an insertion-ordered string map from alternating key and value arguments, skipping pairs
 * with a null or empty key or a null value.
 */
package app.plotline.view;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    public static Map<String, String> mapOf(String... kv) {
        // A null array or an odd count returns null instead of a map.
        if (kv == null || (kv.length % 2) != 0) return null;
        final Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            String k = kv[i], v = kv[i + 1];
            if (k != null && !k.isEmpty() && v != null) m.put(k, v);
        }
        return m;
    }
}
