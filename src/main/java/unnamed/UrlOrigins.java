package unnamed;

import android.net.Uri;

import java.util.Locale;

public abstract class UrlOrigins {
    public static String getOrigin(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                Locale locale = Locale.ROOT;
                String lowerScheme = scheme.toLowerCase(locale);
                if (lowerScheme.equals("http") || lowerScheme.equals("https")) {
                    String host = uri.getHost();
                    if (host != null) {
                        String trimmedHost = fc4.b0(host).toString();
                        if (trimmedHost != null) {
                            String lowerHost = trimmedHost.toLowerCase(locale);
                            if (lowerHost.length() <= 0) {
                                lowerHost = null;
                            }
                            if (lowerHost != null) {
                                int port = uri.getPort();
                                int defaultPort = lowerScheme.equals("https") ? 443 : 80;
                                if (port > 0 && port != defaultPort) {
                                    return new StringBuilder(lowerScheme).append("://").append(lowerHost).append(":").append(port)
                                            .toString();
                                }
                                return StringTemplates.concat(lowerScheme, "://", lowerHost);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String parseOrigin(String urlString) {
        // Parse failures are caught and give null instead of throwing.
        if (urlString != null && !fc4.D(urlString)) {
            Object obj;
            try {
                obj = Uri.parse(fc4.b0(urlString).toString());
            } catch (Throwable th) {
                obj = new lt3(th);
            }
            final Uri safeUri = (Uri) (obj instanceof lt3 ? null : obj);
            if (safeUri != null) {
                return getOrigin(safeUri);
            }
        }
        return null;
    }
}
