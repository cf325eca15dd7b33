// Stand-in for Kotlin's CollectionsKt zip (renamed w2.g_2); a pair is a Map.Entry.
package w2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class g_2 {
    private g_2() {
    }

    /** Pairs the elements at the same index, stopping at the end of the shorter input. */
    public static <T, R> List<Map.Entry<T, R>> m(Iterable<? extends T> first, Iterable<? extends R> second) {
        List<Map.Entry<T, R>> pairs = new ArrayList<>();
        Iterator<? extends T> a = first.iterator();
        Iterator<? extends R> b = second.iterator();
        while (a.hasNext() && b.hasNext()) {
            pairs.add(new AbstractMap.SimpleImmutableEntry<>(a.next(), b.next()));
        }
        return pairs;
    }
}
