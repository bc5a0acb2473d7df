/*
 * Builds an o30 around an eq0 made from the settings, and wraps that construction in a system
 * trace section.
 */
package unnamed;

import android.os.Trace;

public abstract class CameraPipeFactory {
    public static final xi DEFAULT_STATE = yu5.b(0);

    public static final o30 createCameraPipe(k30 cameraSettings) {
        eq0 diagnosticCameraPipe;
        try {
            Trace.beginSection("CameraPipe");
            ft5 shadow = new ft5(cameraSettings, 14);
            xb2 memoryLeakDetector = new xb2(cameraSettings.b);
            diagnosticCameraPipe = new eq0(shadow, memoryLeakDetector);
        } finally {
            Trace.endSection();
        }
        return new o30(diagnosticCameraPipe);
    }
}
