/*
 * Checks that TracingRegistrar leaves a component without a name as the same object and wraps a
 * named component's factory so it runs inside a trace section with that name. The section must be
 * closed again once the factory returns.
 */
package tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingRegistrarTest {
    @Test
    public void namedFactoriesRunInsideTheirSection() {
        List<String> seen = new ArrayList<>();
        Component<String> named = Component.builder(String.class).name("brushes")
                .factory(c -> { seen.addAll(ShadowTrace.getCurrentSections()); return "made"; }).build();
        Component<Integer> unnamed = Component.builder(Integer.class).factory(c -> 1).build();

        List<Component<?>> out = new TracingRegistrar().processRegistrar(() -> List.of(named, unnamed));

        assertSame(unnamed, out.get(1));
        // Creating the named component runs the wrapped factory, which records the sections open
        // at that moment.
        assertEquals("made", out.get(0).getFactory().create(null));
        assertEquals(List.of("brushes"), seen);
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
