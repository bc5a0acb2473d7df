/*
 * Immutable pair of integer width and height, fixed at construction.
 */
package unnamed;

public final class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
