package unnamed;

/**
 * The result a request delivers to its target.
 */
public interface ResultPayload {
}
