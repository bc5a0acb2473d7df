/*
 * Unchecked exception carrying a message and a cause, both handed to RuntimeException.
 */
package unnamed;

public final class RuntimeWrapperException extends RuntimeException {
    public RuntimeWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
