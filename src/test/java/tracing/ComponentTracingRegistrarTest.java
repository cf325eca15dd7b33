package tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import l1.d_2;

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
        d_2<String> named = new d_2<>("settings", c -> String.join(",", ShadowTrace.getCurrentSections()));
        d_2<String> unnamed = new d_2<>(null, c -> "plain");
        d_2<String> failing = new d_2<>("broken", c -> {
            throw new IllegalStateException();
        });
        List<d_2<?>> traced = new ComponentTracingRegistrar().a(() -> Arrays.asList(named, unnamed, failing));

        assertEquals(3, traced.size());
        assertEquals("settings", traced.get(0).g());
        assertEquals("settings", traced.get(0).f().a(null));
        assertSame(unnamed, traced.get(1));
        assertThrows(IllegalStateException.class, () -> traced.get(2).f().a(null));
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
