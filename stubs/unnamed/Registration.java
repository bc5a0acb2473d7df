/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher kind 7 touches: a registration kept until its job ends. */
package unnamed;

public class Registration {
}
