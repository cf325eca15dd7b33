package viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelExtras extends AppModel {
    public ViewModelExtras() {
        this(null, 1, null);
    }

    public ViewModelExtras(AppModel initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        getMap().putAll(initialExtras.getMap());
    }

    /**
     * Bit 1 of i discards appModel in favour of AppModel.Empty; the no-arg constructor passes 1.
     */
    public ViewModelExtras(AppModel appModel, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? AppModel.Empty.INSTANCE : appModel);
    }

    public final <T> void set(AppModel.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        getMap().put(key, value);
    }
}
