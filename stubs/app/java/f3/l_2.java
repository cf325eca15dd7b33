// Stand-in for Kotlin's Function1 (renamed f3.l_2).
package f3;

public interface l_2<P1, R> {
    R c(P1 p1);
}
