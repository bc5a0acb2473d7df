package unnamed;

public final class ResultUtils {
    private ResultUtils() {}

    /** The exception of a FailureResult; null for any other value. */
    public static Throwable exceptionOrNull(Object outcome) {
        return outcome instanceof FailureResult ? ((FailureResult) outcome).exception : null;
    }
}
