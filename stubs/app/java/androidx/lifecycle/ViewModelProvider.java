// Stand-in for androidx.lifecycle's ViewModelProvider and its Factory.
package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

public class ViewModelProvider {
    /**
     * Only the two-argument create, and abstract; the real Factory also has a create that takes
     * only the class, and both have default bodies.
     */
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras);
    }
}
