/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 7 touches: the error event of a stream session. */
package unnamed;

public final class StreamError {
    public final Throwable cause;

    public StreamError(Throwable cause) {
        this.cause = cause;
    }
}
