package coroutines;

import f3.l_2;

import g3.g_2;

import x2.f_2;

public abstract class AbstractContextKey<B extends f_2.b_2, E extends B> implements f_2.c_2<E> {
    private final l_2<f_2.b_2, E> safeCast;
    private final f_2.c_2<?> topmostKey;

    public AbstractContextKey(f_2.c_2<B> baseKey, l_2<? super f_2.b_2, ? extends E> safeCast) {
        g_2.e(baseKey, "baseKey");
        g_2.e(safeCast, "safeCast");
        this.safeCast = (l_2<f_2.b_2, E>) safeCast;
        // Chained keys collapse to the first base that is not an AbstractContextKey: C built on B
        // built on A stores A.
        this.topmostKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey(f_2.c_2<?> key) {
        g_2.e(key, "key");
        // True only for this key or that root, not for intermediate keys such as B.
        return key == this || this.topmostKey == key;
    }

    public final E tryCast(f_2.b_2 element) {
        g_2.e(element, "element");
        return this.safeCast.c(element);
    }
}
