// Stand-in for the Kotlin runtime's Intrinsics (renamed g3.g_2): parameter checks and equality.
package g3;

public final class g_2 {
    private g_2() {
    }

    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
