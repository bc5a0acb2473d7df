/*
 * Immutable pair of a capture frame rate and an SVC temporal layer count, with value equality on
 * both fields.
 */
package unnamed;

public final class CaptureFrameConfig implements ValueObject {
    public final float captureFrameRate;
    public final int temporalLayerCount;

    public CaptureFrameConfig(int temporalLayerCount, float captureFrameRate) {
        this.captureFrameRate = captureFrameRate;
        this.temporalLayerCount = temporalLayerCount;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(other == null || CaptureFrameConfig.class != other.getClass()) {
            return false;
        }
        if(this.captureFrameRate != ((CaptureFrameConfig)other).captureFrameRate) {
            return false;
        }
        return this.temporalLayerCount == ((CaptureFrameConfig)other).temporalLayerCount;
    }

    @Override
    public int hashCode() {
        // Example: rate 0f hashes to 0, giving (0 + 527) * 31 = 16337, and with 2 layers the
        // result is 16339.
        return this.temporalLayerCount + (Float.hashCode(this.captureFrameRate) + 0x20F) * 0x1F;
    }

    @Override
    public String toString() {
        return "smta: captureFrameRate=" + this.captureFrameRate + ", svcTemporalLayerCount=" + this.temporalLayerCount;
    }
}
