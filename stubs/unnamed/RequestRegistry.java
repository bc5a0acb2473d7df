/* STAND-IN for an internal class of a library the code copied (which library and version cannot be told from the code, and no served version has it): it holds just the members CallbackDispatcher2 kinds 27 and 28 touch: a producer and the queue of requests not yet handed to it. */
package unnamed;

public class RequestRegistry {
    public SuspendProducer producer;
    public final kotlin.collections.ArrayDeque<Object> pendingQueue = new kotlin.collections.ArrayDeque<>();
}
