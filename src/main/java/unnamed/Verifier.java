package unnamed;

import com.google.common.base.VerifyException;

/**
 * A verification without a message that failed.
 */
public final class Verifier {
    private Verifier() {
    }

    public static void fail() {
        throw new VerifyException();
    }
}
