// Stand-in for Kotlin's CoroutineContext (renamed x2.f_2) with its Element (b_2) and Key (c_2).
package x2;

import f3.p_2;

public interface f_2 {
    <R> R fold(R initial, p_2<? super R, ? super b_2, ? extends R> operation);

    <E extends b_2> E get(c_2<E> key);

    f_2 minusKey(c_2<?> key);

    interface b_2 {
    }

    interface c_2<E extends b_2> {
    }
}
