package unnamed;

/**
 * Rejects an unsupported value: the message is the prefix followed by the value.
 */
public final class ValueErrors {
    private ValueErrors() {
    }

    public static void throwWithValue(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }
}
