/*
 * Exception carrying a cause and an integer code, both handed to ErrorCodeException.
 */
package unnamed;

public final class CodedException extends ErrorCodeException {
    public CodedException(Exception cause, int code) {
        super(cause, code);
    }
}
