package unnamed;

/**
 * The options an image request is made with.
 */
public interface RequestOptions {
}
