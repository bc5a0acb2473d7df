package unnamed;

/**
 * Marks an object used as a key of a context element.
 */
public interface ContextKey {
}
