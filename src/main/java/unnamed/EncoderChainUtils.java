package unnamed;

/**
 * Message helpers.
 */
public final class EncoderChainUtils {
    private EncoderChainUtils() {
    }

    /** prefix followed by the number, e.g. ("negative size: ", -1) gives "negative size: -1". */
    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }
}
