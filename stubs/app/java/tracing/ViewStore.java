// Stand-in for Firebase's trace helper (renamed tracing.ViewStore): opens and closes a trace section.
package tracing;

import android.os.Trace;

final class ViewStore {
    private ViewStore() {
    }

    static void begin(String name) {
        Trace.beginSection(name);
    }

    static void end() {
        Trace.endSection();
    }
}
