// Stand-in for androidx.lifecycle's ViewModelProvider (renamed a0_2) and its Factory (a0_2.b_2).
package androidx.lifecycle;

import viewmodel.AppModel;

public class a0_2 {
    public interface b_2 {
        <T extends z_2> T b(Class<T> modelClass, AppModel extras);
    }
}
