/*
 * Pairs a view model class with the function that builds it from CreationExtras; ViewModelFactory
 * compares requests against the class and invokes the function on a match. Both values are checked
 * for null at construction and, being final, never change afterwards.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelInitializer<T extends ViewModel> {
    private final Function1<CreationExtras, T> initializer;
    private final Class<T> modelClass;

    public ViewModelInitializer(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.modelClass = clazz;
        this.initializer = (Function1<CreationExtras, T>) initializer;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }

    public final Class<T> getModelClass() {
        return this.modelClass;
    }
}
