package unnamed;

/**
 * Rejects a protocol name that is not known.
 */
public final class ProtocolErrors {
    private ProtocolErrors() {
    }

    public static void throwUnexpected(String message) {
        throw new IllegalArgumentException(message);
    }
}
