package unnamed;

/**
 * An output's CameraMetadata stream use case.
 */
public final class StreamUseCase {
    public final long value;

    public StreamUseCase(long value) {
        this.value = value;
    }
}
