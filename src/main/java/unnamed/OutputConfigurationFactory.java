package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

/**
 * Builds an image-reader OutputConfiguration from format and size (API 35).
 */
public final class OutputConfigurationFactory {
    private OutputConfigurationFactory() {
    }

    public static OutputConfiguration create(Integer format, Size size) {
        return new OutputConfiguration(format, size);
    }
}
