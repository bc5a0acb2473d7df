package unnamed;

/**
 * Provides an instance each time it is asked.
 */
public interface Provider3 {
    Object get();
}
