/*
 * Throws IllegalArgumentException or IllegalStateException with the caller's message; neither
 * method returns normally.
 */
package unnamed;

/**
 * Failed requirement checks.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
