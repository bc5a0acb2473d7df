package unnamed;

/**
 * The data an image request asks for.
 */
public interface RequestContext {
}
