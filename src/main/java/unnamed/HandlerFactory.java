package unnamed;

/**
 * Makes the handler for an image request, or null when it has none for it.
 */
public interface HandlerFactory {
    RequestHandler createHandler(RequestContext requestContext, RequestOptions requestOptions);
}
