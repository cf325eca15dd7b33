package tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import l1.d_2;
import l1.e_2;
import l1.j_2;

public class ComponentTracingRegistrar implements j_2 {
    /**
     * ViewStore.end() sits in finally, so every begin is closed even when the call throws.
     */
    private static Object createWithTrace(String name, d_2 component, e_2 container) {
        try {
            ViewStore.begin(name);
            return component.f().a(container);
        } finally {
            ViewStore.end();
        }
    }

    @Override
    public List<d_2<?>> a(ComponentRegistrar componentRegistrar) {
        d_2<?> traced;
        ArrayList arrayList = new ArrayList();
        for (final d_2<?> component : componentRegistrar.getComponents()) {
            final String name = component.g();
            // Components whose g() is null are added unchanged; the list keeps the order of
            // getComponents().
            if (name != null) {
                traced = component.r(container -> createWithTrace(name, component, container));
            } else {
                traced = component;
            }
            arrayList.add(traced);
        }
        return arrayList;
    }
}
