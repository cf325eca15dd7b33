// Stand-in for androidx.lifecycle's ViewModelStore.
package androidx.lifecycle;

/**
 * Holds and clears no models, unlike the real store.
 */
public class ViewModelStore {
}
