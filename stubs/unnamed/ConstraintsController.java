/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kinds 12 and 22 touch (WorkManager >= 2.9 constraint tracking; 2.7.1 is served): where constraint changes go. */
package unnamed;

public interface ConstraintsController {
}
