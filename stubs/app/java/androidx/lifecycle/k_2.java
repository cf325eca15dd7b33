// Stand-in for an androidx.lifecycle owner interface (renamed androidx.lifecycle.k_2).
package androidx.lifecycle;

public interface k_2 {
}
