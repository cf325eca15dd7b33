/*
 * Declares an object that exposes a coroutine context and is resumed with one Object value.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
