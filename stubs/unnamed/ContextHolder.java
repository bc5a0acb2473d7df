/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kind 8 touches (a coroutine dispatcher on an Android Handler, whose handler field is private in the served kotlinx-coroutines-android). */
package unnamed;

public class ContextHolder {
    public android.os.Handler handler;
}
