package viewmodel;

import g3.g_2;

public final class ViewModelExtras extends AppModel {
    public ViewModelExtras() {
        this(null, 1, null);
    }

    public ViewModelExtras(AppModel initialExtras) {
        g_2.e(initialExtras, "initialExtras");
        getMap().putAll(initialExtras.getMap());
    }

    /**
     * Bit 1 of i discards appModel in favour of AppModel.Empty; the no-arg constructor passes 1.
     */
    public ViewModelExtras(AppModel appModel, int i, g3.e_2 marker) {
        this((i & 1) != 0 ? AppModel.Empty.INSTANCE : appModel);
    }

    public final <T> void set(AppModel.Key<T> key, T value) {
        g_2.e(key, "key");
        getMap().put(key, value);
    }
}
