// Stand-in for Kotlin's ArraysKt asList (renamed w2.a_2).
package w2;

import java.util.Arrays;
import java.util.List;

public final class a_2 {
    private a_2() {
    }

    public static <T> List<T> d(T[] array) {
        return Arrays.asList(array);
    }
}
