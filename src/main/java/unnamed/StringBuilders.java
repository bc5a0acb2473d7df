package unnamed;

/**
 * A builder holding prefix + number + suffix, for the caller to go on appending.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder withInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
