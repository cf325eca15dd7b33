// Stand-in for Kotlin's MapsKt (renamed w2.w_2): the empty map and a map built from pairs.
package w2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class w_2 {
    private w_2() {
    }

    public static <K, V> Map<K, V> d() {
        return Collections.emptyMap();
    }

    /** Keeps the order of the pairs; a later pair with the same key wins. */
    public static <K, V> Map<K, V> g(Iterable<? extends Map.Entry<? extends K, ? extends V>> pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<? extends K, ? extends V> pair : pairs) {
            map.put(pair.getKey(), pair.getValue());
        }
        return map;
    }
}
