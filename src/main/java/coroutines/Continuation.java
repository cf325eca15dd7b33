package coroutines;

import x2.f_2;

public interface Continuation<T> {
    f_2 getContext();

    /**
     * The result arrives as a plain Object, not as T.
     */
    void resumeWith(Object obj);
}
