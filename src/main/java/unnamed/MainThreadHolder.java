/*
 * Holds the one builder that getInstance returns to main-thread callers.
 */
package unnamed;

public final class MainThreadHolder {
    public static final CornerShapePathBuilder instance = new CornerShapePathBuilder();
}
