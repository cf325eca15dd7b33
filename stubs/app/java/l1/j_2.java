// Stand-in for Firebase's ComponentRegistrarProcessor (renamed l1.j_2).
package l1;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface j_2 {
    List<d_2<?>> a(ComponentRegistrar registrar);
}
