package unnamed;

/**
 * A response body read by InterceptCache.readBody: wholly buffered (BufferedBody) or a buffered
 * head with the rest still in its stream (PushbackEntry).
 */
public abstract class InputSource {
}
