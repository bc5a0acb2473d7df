/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kind 8 touches: a task posted on a handler with a delay. */
package unnamed;

public interface ScheduledTask extends Runnable {
}
