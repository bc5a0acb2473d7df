/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher default kind touches: what a Progress value resolves against. */
package unnamed;

public interface Resolver {
}
