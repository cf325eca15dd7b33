package tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class ComponentTracingRegistrar implements ComponentRegistrarProcessor {
    /**
     * FirebaseTrace.popTrace() sits in finally, so every begin is closed even when the call throws.
     */
    private static Object createWithTrace(String name, Component component, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(name);
            return component.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        Component<?> traced;
        ArrayList arrayList = new ArrayList();
        for (final Component<?> component : componentRegistrar.getComponents()) {
            final String name = component.getName();
            // Components whose getName() is null are added unchanged; the list keeps the order of
            // getComponents().
            if (name != null) {
                traced = component.withFactory(container -> createWithTrace(name, component, container));
            } else {
                traced = component;
            }
            arrayList.add(traced);
        }
        return arrayList;
    }
}
