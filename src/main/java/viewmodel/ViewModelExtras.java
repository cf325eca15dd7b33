/*
 * Mutable CreationExtras that starts from the entries of another extras and lets callers add more
 * with set(). The no-argument constructor goes through the mask constructor with mask 1, which
 * substitutes CreationExtras.Empty.INSTANCE as the source to copy.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelExtras extends CreationExtras {
    public ViewModelExtras() {
        this(null, 1, null);
    }

    public ViewModelExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies every entry of initialExtras into this object's map at construction.
        getMap().putAll(initialExtras.getMap());
    }

    /**
     * Bit 1 of mask discards initialExtras in favour of CreationExtras.Empty; the no-arg constructor
     * passes 1.
     */
    public ViewModelExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }

    public final <T> void set(CreationExtras.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A key that is already present has its value replaced.
        getMap().put(key, value);
    }
}
