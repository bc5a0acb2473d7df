/*
 * Throws IndexOutOfBoundsException carrying the caller's message, so the failed index check ends
 * there.
 */
package unnamed;

/**
 * Index checks that failed.
 */
public final class IndexErrors {
    private IndexErrors() {
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }
}
