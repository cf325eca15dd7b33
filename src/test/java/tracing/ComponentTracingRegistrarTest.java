/*
 * Checks that ComponentTracingRegistrar hands back each registered component in order. A named
 * component is replaced by a copy whose factory runs inside a trace section named after it, and an
 * unnamed one is passed through as the same object. The factory's own result or exception must
 * come through, and the section must be closed afterwards even when the factory throws.
 */
package tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.components.Component;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentTracingRegistrarTest {

    @Test
    public void namedFactoriesRunInsideTheirTraceSectionUnnamedOnesStay() {
        // This factory returns the names of the trace sections open while it runs, so its result
        // shows which section the wrapper opened.
        Component<String> named = new Component<>("settings", c -> String.join(",", ShadowTrace.getCurrentSections()));
        Component<String> unnamed = new Component<>(null, c -> "plain");
        Component<String> failing = new Component<>("broken", c -> {
            throw new IllegalStateException();
        });
        List<Component<?>> traced = new ComponentTracingRegistrar().processRegistrar(() -> Arrays.asList(named, unnamed, failing));

        assertEquals(3, traced.size());
        assertEquals("settings", traced.get(0).getName());
        // Exactly one open section, named after the component.
        assertEquals("settings", traced.get(0).getFactory().create(null));
        assertSame(unnamed, traced.get(1));
        // The exception leaves the wrapped factory unchanged, and the check below shows its
        // section was still ended.
        assertThrows(IllegalStateException.class, () -> traced.get(2).getFactory().create(null));
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
