/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kind 24 touches: the owner of a queue of pending results. */
package unnamed;

public class ResultQueueOwner {
    public final kotlin.collections.ArrayDeque<Object> pending = new kotlin.collections.ArrayDeque<>();
}
