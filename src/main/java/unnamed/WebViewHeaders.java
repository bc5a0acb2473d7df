package unnamed;

import java.util.regex.Pattern;

/** Makes WebView's own request headers look like those of the Chrome browser. */
public final class WebViewHeaders {
    private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
    private static final Pattern VERSION_TOKEN = Pattern.compile(" Version/\\d+(\\.\\d+)*");

    private WebViewHeaders() {
    }

    /**
     * WebView puts the app's package name into X-Requested-With; a page's own value (such as
     * "XMLHttpRequest") is not a package name and is kept.
     */
    public static boolean isWebViewRequest(String value) {
        return PACKAGE_NAME.matcher(value.trim()).matches();
    }

    /** Drops WebView's "; wv" marker and its "Version/4.0" token from a User-Agent. */
    public static String normalizeUserAgent(String userAgent) {
        return VERSION_TOKEN.matcher(userAgent.replace("; wv)", ")")).replaceFirst("");
    }
}
