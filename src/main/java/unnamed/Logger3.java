/*
 * Holds no state; each method is a static one-liner. The warning forms write at warn level under
 * one shared tag, and the throwing forms never return.
 */
package unnamed;

import android.util.Log;

import kotlin.NoWhenBranchMatchedException;

/**
 * Reports from the code's checks. The log and warn forms write a warning and return, so the
 * caller's own fallback runs; the error, fail and state forms throw.
 */
public final class Logger3 {
    /**
     * The single log tag used by every warning written here.
     */
    private static final String TAG = "Browser";

    private Logger3() {
    }

    public static void log() {
        Log.w(TAG, "unexpected value");
    }

    public static void warn() {
        Log.w(TAG, "unexpected value");
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warnUnknown() {
        Log.w(TAG, "unknown value");
    }

    public static void logUnexpected() {
        Log.w(TAG, "unexpected item");
    }

    public static void logUnreachable() {
        Log.w(TAG, "unreachable branch");
    }

    /**
     * error, failState and checkState all throw IllegalStateException, while fail throws
     * IllegalArgumentException instead.
     */
    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    public static void checkState(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * Both unreachable and noBranch throw Kotlin's NoWhenBranchMatchedException, the error a when
     * expression raises when no branch matches.
     */
    public static void unreachable() {
        throw new NoWhenBranchMatchedException();
    }

    public static void noBranch() {
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Thrown without a message, so logs show only the exception type.
     */
    public static void unsupported() {
        throw new UnsupportedOperationException();
    }

    public static void unsupportedOperation() {
        throw new UnsupportedOperationException();
    }
}
