package unnamed;

import android.net.Uri;

import java.util.Locale;

import kotlin.text.StringsKt;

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
                        String trimmedHost = StringsKt.trim((CharSequence) host).toString();
                        if (trimmedHost != null) {
                            String lowerHost = trimmedHost.toLowerCase(locale);
                            // A host of only whitespace is empty after trimming and counts as
                            // missing.
                            if (lowerHost.length() <= 0) {
                                lowerHost = null;
                            }
                            if (lowerHost != null) {
                                int port = uri.getPort();
                                int defaultPort = lowerScheme.equals("https") ? 443 : 80;
                                // getPort returns -1 when the URL has no port, which the check for
                                // a value above 0 excludes, so the origin then has no port part.
                                if (port > 0 && port != defaultPort) {
                                    return new StringBuilder(lowerScheme).append("://").append(lowerHost).append(":").append(port)
                                            .toString();
                                }
                                return lowerScheme + "://" + lowerHost;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String parseOrigin(String urlString) {
        if (urlString != null && !StringsKt.isBlank(urlString)) {
            Object obj;
            try {
                // Any failure while parsing is caught and turned into null, so callers only ever
                // see null or an origin.
                obj = Uri.parse(StringsKt.trim((CharSequence) urlString).toString());
            } catch (Throwable th) {
                obj = null;
            }
            final Uri safeUri = (Uri) obj;
            if (safeUri != null) {
                return getOrigin(safeUri);
            }
        }
        return null;
    }

    public static String fromString(String urlString) {
        return parseOrigin(urlString);
    }

    public static String fromUri(Uri uri) {
        return getOrigin(uri);
    }

    public static String origin(String urlString) {
        return parseOrigin(urlString);
    }
}
