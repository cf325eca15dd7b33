// Stand-in for androidx.lifecycle's CreationExtras (renamed viewmodel.AppModel): a map of extras.
package viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AppModel {
    private final Map<Key<?>, Object> map = new LinkedHashMap<>();

    public final Map<Key<?>, Object> getMap() {
        return map;
    }

    public interface Key<T> {
    }

    public static final class Empty extends AppModel {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
