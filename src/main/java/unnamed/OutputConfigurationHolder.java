/*
 * Wraps one camera OutputConfiguration in a final field that the constructor sets once and nothing
 * replaces afterwards.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

/**
 * A built camera OutputConfiguration.
 */
public final class OutputConfigurationHolder {
    public final OutputConfiguration configuration;

    public OutputConfigurationHolder(OutputConfiguration configuration) {
        this.configuration = configuration;
    }
}
