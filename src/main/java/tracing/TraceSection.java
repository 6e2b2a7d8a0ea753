package tracing;

import android.os.Trace;

/**
 * Trace sections on the platform tracer.
 */
public final class TraceSection {
    private TraceSection() {}

    public static void begin(String name) {
        Trace.beginSection(name);
    }

    public static void end() {
        Trace.endSection();
    }
}
