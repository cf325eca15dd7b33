// Stand-in for androidx.lifecycle's ViewModel (renamed androidx.lifecycle.z_2).
package androidx.lifecycle;

public abstract class z_2 {
}
