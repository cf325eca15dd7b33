package coroutines;

import f3.p_2;

import g3.g_2;

import java.io.Serializable;

import x2.f_2;

/**
 * One shared instance; the private constructor allows no other construction in code.
 */
public final class EmptyContext implements f_2, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public <R> R fold(R r, p_2<? super R, ? super f_2.b_2, ? extends R> operation) {
        g_2.e(operation, "operation");
        // Nothing to fold: r comes back as given and operation is never called.
        return r;
    }

    @Override
    public <E extends f_2.b_2> E get(f_2.c_2<E> key) {
        g_2.e(key, "key");
        // No key ever matches here.
        return null;
    }

    public int hashCode() {
        return 0;
    }

    @Override
    public f_2 minusKey(f_2.c_2<?> key) {
        g_2.e(key, "key");
        // Removing any key from an empty context leaves the same instance.
        return this;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }
}
