/* STAND-IN for an internal class of a library version that is not served (the code copied its lambdas; which library cannot be told from the code): it holds just the members CallbackDispatcher default kind touches: the two values a Progress resolves with. */
package unnamed;

public final class ResolverArgs {
    public final Object primary;
    public final Object secondary;

    public ResolverArgs(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
