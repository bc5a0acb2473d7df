/*
 * Callback that accepts or rejects a position, extent and padding.
 */
package unnamed;

public interface BoundsValidator {
    boolean validate(int x, int y, int extentX, int extentY, int padding);
}
