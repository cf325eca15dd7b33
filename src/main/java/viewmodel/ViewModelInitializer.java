package viewmodel;

import androidx.lifecycle.z_2;

import f3.l_2;

import g3.g_2;

public final class ViewModelInitializer<T extends z_2> {
    private final l_2<AppModel, T> initializer;
    private final Class<T> modelClass;

    public ViewModelInitializer(Class<T> clazz, l_2<? super AppModel, ? extends T> initializer) {
        g_2.e(clazz, "clazz");
        g_2.e(initializer, "initializer");
        this.modelClass = clazz;
        // The unchecked cast drops the wildcard bounds; ViewModelFactory picks this initializer by
        // exact modelClass equality.
        this.initializer = (l_2<AppModel, T>) initializer;
    }

    public final l_2<AppModel, T> getInitializer() {
        return this.initializer;
    }

    public final Class<T> getModelClass() {
        return this.modelClass;
    }
}
