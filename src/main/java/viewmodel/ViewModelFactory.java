package viewmodel;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.z_2;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements a0_2.b_2 {
    private final ViewModelInitializer<?>[] initializers;

    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public <T extends z_2> T b(Class<T> modelClass, AppModel extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        z_2 model = null;
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            // Exact class equality, so an initializer for a superclass or subclass never matches.
            if (Intrinsics.areEqual(viewModelInitializer.getModelClass(), modelClass)) {
                Object created = viewModelInitializer.getInitializer().invoke(extras);
                // a later matching initializer replaces an earlier result
                model = created instanceof z_2 ? (z_2) created : null;
            }
        }
        // Null when nothing matched or the last match returned a non-z_2 value; both cases throw
        // below.
        if (model != null) {
            return (T) model;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
