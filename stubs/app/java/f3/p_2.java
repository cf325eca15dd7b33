// Stand-in for Kotlin's Function2 (renamed f3.p_2).
package f3;

public interface p_2<P1, P2, R> {
    R c(P1 p1, P2 p2);
}
