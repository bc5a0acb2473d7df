package unnamed;

/**
 * Decides whether an image of the given target size may be decoded into a hardware bitmap.
 */
public interface ImageSizeFilter {
    boolean accepts(ImageHolder size);
}
