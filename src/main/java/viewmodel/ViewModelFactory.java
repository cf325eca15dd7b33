/*
 * Creates view models from a fixed array of initializers, each pairing a model class with a
 * function of CreationExtras. create() scans the whole array, runs every initializer whose class
 * equals the requested one, and returns the result of the last match. When nothing usable was
 * produced it throws IllegalArgumentException.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer<?>[] initializers;

    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        // The order of this array decides which matching initializer wins in create().
        this.initializers = initializers;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel model = null;
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            // Matching uses class equality, not assignability, so an initializer for a subclass
            // does not answer a request for its superclass.
            if (Intrinsics.areEqual(viewModelInitializer.getModelClass(), modelClass)) {
                Object created = viewModelInitializer.getInitializer().invoke(extras);
                // a later matching initializer replaces an earlier result
                model = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }
        // Null when nothing matched or the last match returned a non-ViewModel value; both cases throw
        // below.
        if (model != null) {
            return (T) model;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
