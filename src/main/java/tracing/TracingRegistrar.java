/*
 * Wraps each component of a registrar so that its creation is traced. A named component is
 * replaced by a copy whose factory runs the original factory between TraceSection.begin and
 * TraceSection.end. An unnamed component passes through unchanged, and the original order is kept.
 */
package tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factory of every named component so that its creation runs inside a trace section.
 */
public class TracingRegistrar implements ComponentRegistrarProcessor {

    /**
     * Creates the component inside a trace section named after it.
     */
    private static Object traceComponent(final String traceName, final Component component, final ComponentContainer container) {
        // end sits in finally, so a failing factory still closes its trace section.
        try {
            TraceSection.begin(traceName);
            return component.getFactory().create(container);
        } finally {
            TraceSection.end();

        }
    }

    @Override
    public List processRegistrar(final ComponentRegistrar registrar) {
        final List components = new ArrayList<>();
        for (Component component : registrar.getComponents()) {
            final String traceName = component.getName();
            if (traceName != null) {
                // The loop variable is reassigned below, so the lambda captures this final copy
                // instead.
                final Component original = component;
                component = original.withFactory(
                        container -> traceComponent(traceName, original, container)
                );
            }
            components.add(component);
        }
        return components;
    }
}
