/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher default kind touches: a key that resolves to a value. */
package unnamed;

public interface Progress {
    Object resolve(Resolver resolver, Object primary, Object secondary);
}
