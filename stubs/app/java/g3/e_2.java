// Stand-in for the Kotlin runtime's DefaultConstructorMarker (renamed g3.e_2): callers pass null.
package g3;

public final class e_2 {
    private e_2() {
    }
}
