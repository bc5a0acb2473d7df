/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 5 and ResultCallback touch: a completion listener told success, cancellation or failure. */
package unnamed;

public interface CompletionCallback {
    void onSuccess(Object value);

    void onCancelled();

    void onFailure(Throwable failure);

    void complete(Object value);
}
