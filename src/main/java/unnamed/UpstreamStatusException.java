package unnamed;

import java.io.IOException;

/**
 * Thrown by ConnectionFactory.proxyRequest when the local ECH proxy answers with a gateway error
 * (or a sub-resource fails), so the caller falls back to a direct connection.
 */
public final class UpstreamStatusException extends IOException {
    public final int statusCode;
    public final String url;

    public UpstreamStatusException(int statusCode, String url) {
        super("ECH upstream status " + statusCode + ": " + url);
        this.statusCode = statusCode;
        this.url = url;
    }
}
