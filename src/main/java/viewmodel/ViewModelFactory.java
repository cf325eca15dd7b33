package viewmodel;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.z_2;

import g3.g_2;

public final class ViewModelFactory implements a0_2.b_2 {
    private final ViewModelInitializer<?>[] initializers;

    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        g_2.e(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public <T extends z_2> T b(Class<T> modelClass, AppModel extras) {
        g_2.e(modelClass, "modelClass");
        g_2.e(extras, "extras");
        z_2 model = null;
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            // Exact class equality, so an initializer for a superclass or subclass never matches.
            if (g_2.a(viewModelInitializer.getModelClass(), modelClass)) {
                Object created = viewModelInitializer.getInitializer().c(extras);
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
