package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.z_2;

import org.junit.Test;

public class ViewModelFactoryTest {
    static class Model extends z_2 {
        final Object name;

        Model(Object name) {
            this.name = name;
        }
    }

    static final class SubModel extends Model {
        SubModel() {
            super(null);
        }
    }

    private static final AppModel.Key<String> NAME = new AppModel.Key<String>() {
    };

    @Test
    public void factoryRunsTheInitializerOfExactlyThatClass() {
        ViewModelExtras extras = new ViewModelExtras();
        extras.set(NAME, "pack");
        ViewModelFactory factory = new ViewModelFactory(
                new ViewModelInitializer<>(Model.class, e -> new Model(e.getMap().get(NAME))),
                new ViewModelInitializer<>(SubModel.class, e -> new SubModel()));
        Model model = factory.b(Model.class, extras);
        assertEquals(Model.class, model.getClass());
        assertEquals("pack", model.name);
        assertThrows(IllegalArgumentException.class, () -> factory.b(z_2.class, extras));
    }

    @Test
    public void extrasAreCopiedThenSetOnTheCopyOnly() {
        ViewModelExtras first = new ViewModelExtras();
        first.set(NAME, "pack");
        ViewModelExtras copy = new ViewModelExtras(first);
        copy.set(NAME, "cell");
        assertEquals("pack", first.getMap().get(NAME));
        assertEquals("cell", copy.getMap().get(NAME));
        assertNull(new ViewModelExtras().getMap().get(NAME));
    }
}
