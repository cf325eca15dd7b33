// Stand-in for androidx.lifecycle's LifecycleOwner, the owner interface the tag owner extends.
package androidx.lifecycle;

/**
 * Declares no getLifecycle, which the real interface requires.
 */
public interface LifecycleOwner {
}
