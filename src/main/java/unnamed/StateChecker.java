package unnamed;

/**
 * A state check without a message that failed.
 */
public final class StateChecker {
    private StateChecker() {
    }

    public static void fail() {
        throw new IllegalStateException();
    }
}
