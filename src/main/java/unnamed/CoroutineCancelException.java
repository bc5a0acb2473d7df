/*
 * CancellationException that carries an integer code fixed at construction.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CoroutineCancelException extends CancellationException {
    public final int code;

    public CoroutineCancelException(int i) {
        this.code = i;
    }
}
