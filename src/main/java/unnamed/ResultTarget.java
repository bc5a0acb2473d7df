package unnamed;

/**
 * The target a request's result is delivered to.
 */
public interface ResultTarget {
}
