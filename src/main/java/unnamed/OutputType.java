package unnamed;

/**
 * What consumes a camera output stream.
 */
public enum OutputType {
    SURFACE,
    SURFACE_TEXTURE,
    SURFACE_VIEW,
    MEDIA_CODEC,
    MEDIA_RECORDER,
    IMAGE_READER
}
