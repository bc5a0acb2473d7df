/*
 * Wraps a list of camera outputs and, when constructed, rejects any list whose outputs don't all
 * share the first output's format. toString prints the outputs with a null image source config.
 */
package unnamed;

import java.util.List;

public final class CameraStreamConfig {
    public final List outputs;

    public CameraStreamConfig(List outputs) {
        this.outputs = outputs;
        CameraOutput first = (CameraOutput) CollectionUtils.first(outputs);
        if (!outputs.isEmpty()) {
            for (Object obj : outputs) {
                if (((CameraOutput) obj).format != first.format) {
                    Failures.fail("All outputs must have the same format!");
                    throw null;
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "CameraStream.Config(outputs=" + this.outputs + ", imageSourceConfig=null)";
    }
}
