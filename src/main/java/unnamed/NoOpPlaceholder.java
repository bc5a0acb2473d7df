/*
 * Implements Placeholder while declaring no members of its own.
 */
package unnamed;

public final class NoOpPlaceholder implements Placeholder {
}
