/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kind 22 touches: a ConstraintsController that takes events. */
package unnamed;

public interface ConstraintsChannel extends ConstraintsController {
    void send(Object event);
}
