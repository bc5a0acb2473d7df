/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 26 touches: a holder of a completion signal. */
package unnamed;

public class SignalHolder {
    public final kotlinx.coroutines.CompletableDeferred<Object> signal = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred(null);
}
