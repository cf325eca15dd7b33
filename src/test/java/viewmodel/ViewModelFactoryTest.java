/*
 * Tests ViewModelFactory, which builds a model by finding the initializer registered for exactly
 * the requested class and passing it the creation extras. Also tests ViewModelExtras, a mutable
 * CreationExtras whose copy constructor takes over another instance's entries.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.junit.Test;

public class ViewModelFactoryTest {
    static class Model extends ViewModel {
        final Object name;

        Model(Object name) {
            this.name = name;
        }
    }

    /**
     * A subclass registered alongside Model shows that the factory does not take the first
     * initializer whose class merely fits.
     */
    static final class SubModel extends Model {
        SubModel() {
            super(null);
        }
    }

    /**
     * An anonymous key, so lookups match only this instance.
     */
    private static final CreationExtras.Key<String> NAME = new CreationExtras.Key<String>() {
    };

    @Test
    public void factoryRunsTheInitializerOfExactlyThatClass() {
        ViewModelExtras extras = new ViewModelExtras();
        extras.set(NAME, "pack");
        ViewModelFactory factory = new ViewModelFactory(
                new ViewModelInitializer<>(Model.class, e -> new Model(e.getMap().get(NAME))),
                new ViewModelInitializer<>(SubModel.class, e -> new SubModel()));
        Model model = factory.create(Model.class, extras);
        assertEquals(Model.class, model.getClass());
        assertEquals("pack", model.name);
        // Both registered classes extend ViewModel, yet asking for ViewModel itself finds no exact
        // match and is refused.
        assertThrows(IllegalArgumentException.class, () -> factory.create(ViewModel.class, extras));
    }

    @Test
    public void extrasAreCopiedThenSetOnTheCopyOnly() {
        ViewModelExtras first = new ViewModelExtras();
        first.set(NAME, "pack");
        ViewModelExtras copy = new ViewModelExtras(first);
        // Setting on the copy leaves the first extras as they were, so the copy holds its own
        // entries.
        copy.set(NAME, "cell");
        assertEquals("pack", first.getMap().get(NAME));
        assertEquals("cell", copy.getMap().get(NAME));
        assertNull(new ViewModelExtras().getMap().get(NAME));
    }
}
