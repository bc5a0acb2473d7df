package unnamed;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.renviro.browser.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过本地 ECH 代理（127.0.0.1:20264）转发 WebView 请求。
 */
public abstract class ConnectionFactory {

    /** 主文档连续 upstream 失败计数，达到后短暂熔断 ECH */
    public static final AtomicInteger mainFrameFailures = new AtomicInteger(0);
    /** ECH 熔断截止时间（elapsedRealtime，ms） */
    public static volatile long echCooldownUntil = 0L;

    /**
     * Lower-case names of connection-scoped headers. They are dropped when copying WebView request
     * headers to the proxy and when copying proxy response headers back. Callers must lower-case a
     * name before the contains check, because the set holds lower-case strings only.
     */
    public static final Set hopByHopHeaders = kotlin.collections.SetsKt.setOf(new String[]{
            "connection",
            "proxy-connection",
            "keep-alive",
            "transfer-encoding",
            "upgrade",
            "te",
            "trailer",
            "proxy-authenticate",
            "proxy-authorization"
    });
    /**
     * Lower-case response headers that describe how the body travelled on the wire rather than the
     * bytes handed to WebView. They are left out of the copied response headers. Content-Length is
     * added back only on the buffered media path, where the exact byte count is known.
     */
    public static final Set BODY_DERIVED_HEADERS = kotlin.collections.SetsKt.setOf(new String[]{
            "content-encoding",
            "content-length",
            "transfer-encoding"
    });

    /**
     * request-target：编码后的 path（空时为 "/"）加上可选的 query，两者都经过百分号编码。
     */
    public static String buildRequestTarget(Uri uri) {
        // The already-encoded path is used, so existing escapes such as %2F survive. An empty or
        // null path is treated as absent and becomes "/", so a URI with no path still yields a
        // valid request line.
        String segment = uri.getEncodedPath();
        String pathStr = segment == null || segment.length() <= 0 ? null : segment;
        // percentEncode runs on top of the encoded form. It only escapes characters outside its
        // allowed set and keeps valid %XX triples. For example "/a%20b|c" becomes "/a%20b%7Cc".
        String encodedPath = percentEncode(pathStr == null ? "/" : pathStr);
        String segment2 = uri.getEncodedQuery();
        if (segment2 == null) {
            return encodedPath;
        }
        String encodedQueryStr = segment2.length() == 0 ? null : segment2;
        if (encodedQueryStr == null) {
            return encodedPath;
        }
        // The query gets the same encoding as the path. Because '?' and '#' are not in the allowed
        // set, any literal '?' inside the query becomes %3F, so only the separator added here
        // stays a bare '?'.
        return encodedPath + '?' + percentEncode(encodedQueryStr);
    }

    /**
     * 对 raw 字符串做 UTF-8 百分号编码；已是合法 %XX 的保留，ASCII 安全字符原样保留。
     */
    public static String percentEncode(String raw) {
        // The builder gets 16 spare slots, since escaping grows the string by two characters per
        // escaped byte. The loop advances i by hand because a match can consume one, two or three
        // input characters.
        StringBuilder sb = new StringBuilder(raw.length() + 16);
        int i = 0;
        while (i < raw.length()) {
            char c = raw.charAt(i);
            // A valid escape needs two hex digits after the '%', and both must lie inside the
            // string, so it is copied unchanged and not double-encoded. A '%' without two hex
            // digits (e.g. "%zz" or a trailing "%4") falls through and becomes "%25".
            if (c == '%' && i + 2 < raw.length() && isHexDigit(raw.charAt(i + 1)) && isHexDigit(raw.charAt(i + 2))) {
                sb.append(c).append(raw.charAt(i + 1)).append(raw.charAt(i + 2));
                i += 3;
            } else {
                // The ranges 'a'..'z', 'A'..'Z' and '0'..'9' are written as half-open comparisons
                // against the next ASCII character. Unreserved characters, RFC 3986
                // sub-delimiters, ':', '@' and '/' pass through. Everything else, including space,
                // '?', '#', '"' and non-ASCII text, is escaped.
                boolean isUnreserved = (c == '/')
                        || ('a' <= c && c < '{')
                        || ('A' <= c && c < '[')
                        || ('0' <= c && c < ':')
                        || c == '-' || c == '.' || c == '_' || c == '~'
                        || c == '!' || c == '$' || c == '&' || c == '\''
                        || c == '*' || c == '+' || c == ',' || c == ';'
                        || c == '=' || c == ':' || c == '@';
                if (isUnreserved) {
                    sb.append(c);
                } else {
                    // Each code point is UTF-8 encoded, one %XX per byte; a surrogate pair is
                    // encoded together. For example 'é' gives bytes C3 A9, written as "%C3%A9".
                    int cpLen = Character.isHighSurrogate(c) && i + 1 < raw.length() && Character.isLowSurrogate(raw.charAt(i + 1)) ? 2 : 1;
                    byte[] bytes = raw.substring(i, i + cpLen).getBytes(Charsets.UTF_8);
                    // This skips the low surrogate of a pair. Together with the i++ below, the
                    // index moves past the whole code point (two chars for a pair, one otherwise).
                    i += cpLen - 1;
                    for (byte b : bytes) {
                        // The mask turns the signed byte into 0..255, so a byte such as (byte)
                        // 0xC3 does not sign-extend. The high and low nibbles then index
                        // HEX_DIGITS, which gives upper-case output such as "%C3".
                        int v = b & 0xFF;
                        sb.append('%')
                                .append(HEX_DIGITS[(v >>> 4) & 0x0F])
                                .append(HEX_DIGITS[v & 0x0F]);
                    }
                }
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Accepts only ASCII 0-9, a-f and A-F. The upper bounds ':', 'g' and 'G' are the characters
     * just after '9', 'f' and 'F'.
     */
    public static boolean isHexDigit(char c) {
        return ('0' <= c && c < ':') || ('a' <= c && c < 'g') || ('A' <= c && c < 'G');
    }

    /**
     * Upper-case digits are used for every escape created by percentEncode. Escapes already
     * present in the input keep their original case.
     */
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Sends one intercepted WebView request through the local proxy and builds the response
     * WebView will use. It uses the method given by the caller, forwards the filtered browser
     * headers plus fresh Host, Accept-Language and Cookie values, and stores any Set-Cookie
     * replies in CookieManager. It returns a streamed, buffered or synthetic response, or throws
     * UpstreamStatusException when the proxy reports a gateway failure or a subresource gets a
     * status outside 200..399. A null context only omits Accept-Language and disables the
     * attachment-to-download path.
     */
    public static WebResourceResponse proxyRequest(WebResourceRequest request, Uri targetUri, String method, Context context) {
        try {
            // The proxy only sees a path plus query on the loopback URL. The real destination
            // reaches it through the Host header set below, and the target's scheme is not
            // forwarded at all.
            String pathAndQuery = buildRequestTarget(targetUri);
            HttpURLConnection connection = openLocalConnection(pathAndQuery);
            connection.setRequestMethod(method);
            // Redirects are not followed here. A 3xx from the proxy is handed to WebView with its
            // Location header, so WebView itself decides whether to follow it.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setUseCaches(false);

            // For a user-initiated, non-redirected top-level GET whose URL already looks like a
            // download, progress text with a guessed file name is shown before the request is even
            // sent. The real decision to download comes later, from the response headers.
            if (method.equals("GET") && request.isForMainFrame() && request.hasGesture() && !request.isRedirect()) {
                String uriStr = targetUri.toString();
                if (DownloadDetector.isDownloadUrl(uriStr)) {
                    String uriStr2 = targetUri.toString();
                    uriStr2.getClass();
                    DownloadCoordinator.INSTANCE.showProgressText(FileNameUtils.guessFileName(uriStr2, null, null));
                }
            }

            // Host carries the target host, and the port only when it is not the scheme's default.
            // Accept-Encoding identity asks for an uncompressed body, which matches dropping
            // Content-Encoding from the response headers later.
            connection.setRequestProperty("Host", hostWithPort(targetUri));
            connection.setRequestProperty("Accept-Encoding", "identity");

            Map<String, String> requestHeaders = request.getRequestHeaders();
            requestHeaders.getClass();
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                String key = entry.getKey();
                String headerValue = entry.getValue();
                key.getClass();
                String lowerKey = key.toLowerCase(Locale.ROOT);
                // These four WebView headers are skipped because the method sets its own Host,
                // Accept-Encoding, Accept-Language (from LanguageHelper) and Cookie (from
                // CookieManager). Without this skip both the WebView value and the new value could
                // be sent.
                if (lowerKey.equals("host") || lowerKey.equals("accept-language") || lowerKey.equals("accept-encoding") || lowerKey.equals("cookie")) {
                    // These headers are set by the proxy request itself.
                } else {
                    // X-Requested-With is only dropped when WebViewHeaders.isWebViewRequest
                    // accepts its value. Any other value is forwarded like an ordinary header.
                    if (lowerKey.equals("x-requested-with")) {
                        headerValue.getClass();
                        if (WebViewHeaders.isWebViewRequest(headerValue)) {
                            continue;
                        }
                    }
                    if (!hopByHopHeaders.contains(lowerKey)) {
                        // The switch is keyed on hashCode, and every case re-checks the name with
                        // equals. A different header that happens to share one of these hashes
                        // therefore breaks out unchanged and is still forwarded.
                        switch (lowerKey.hashCode()) {
                            case 1577755768:
                                if (!lowerKey.equals("sec-ch-ua")) {
                                    break;
                                } else {
                                    headerValue.getClass();
                                    // The replacement is case-sensitive (ignoreCase false), so
                                    // only the exact text "Android WebView" inside the client-hint
                                    // brand list is rewritten. The full-version list below gets
                                    // the same rewrite.
                                    headerValue = StringsKt.replace(headerValue, "Android WebView", "Google Chrome", false);
                                    break;
                                }
                            case 486342275:
                                if (!lowerKey.equals("user-agent")) {
                                    break;
                                } else {
                                    headerValue.getClass();
                                    headerValue = WebViewHeaders.normalizeUserAgent(headerValue);
                                    break;
                                }
                            case 491721948:
                                if (!lowerKey.equals("sec-ch-ua-full-version-list")) {
                                    break;
                                } else {
                                    headerValue.getClass();
                                    headerValue = StringsKt.replace(headerValue, "Android WebView", "Google Chrome", false);
                                    break;
                                }
                        }
                        // addRequestProperty is used instead of setRequestProperty, so two WebView
                        // entries whose names differ only in case are both sent rather than one
                        // replacing the other.
                        connection.addRequestProperty(key, headerValue);
                    }
                }
            }
            // This is set after the copy loop, and the WebView Accept-Language was skipped above,
            // so the header always comes from LanguageHelper. With a null context no
            // Accept-Language is sent at all.
            if (context != null) {
                connection.setRequestProperty("Accept-Language", LanguageHelper.acceptLanguage(context));
            }

            String uriStr3 = targetUri.toString();
            uriStr3.getClass();
            // Any failure of CookieManager is captured as a failure value instead of propagating.
            // It then yields a null cookie header, so the request still goes out without cookies.
            Object cookie;
            try {
                cookie = CookieManager.getInstance().getCookie(uriStr3);
            } catch (Throwable error) {
                cookie = ResultKt.createFailure(error);
            }

            String cookieHeader = (String) (cookie instanceof Result.Failure ? null : cookie);
            // A null, empty or whitespace-only cookie string adds no Cookie header.
            if (cookieHeader != null && !StringsKt.isBlank(cookieHeader)) {
                connection.setRequestProperty("Cookie", cookieHeader);
            }

            // getResponseCode sends the request, so every header must be set before this line. A
            // null reason phrase is replaced with "OK".
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            if (responseMessage == null) {
                responseMessage = "OK";
            }

            String upstreamError = connection.getHeaderField("X-Ech-Upstream-Error");
            // The proxy's X-Ech-Upstream-Error header marks a gateway failure whatever the status,
            // so even a 200 carrying a non-blank value counts. A plain 502 or 504 counts as well.
            boolean isGatewayError = (upstreamError != null && !StringsKt.isBlank(upstreamError)) || responseCode == 502 || responseCode == 504;
            if (isGatewayError) {
                String detail = upstreamError != null && !StringsKt.isBlank(upstreamError) ? " (" + upstreamError + ")" : "";
                Log.w("EchProxy", "代理网关错误 " + responseCode + detail + "，回退直连 mainFrame=" + request.isForMainFrame() + ": " + targetUri);
                connection.disconnect();
                // Only main-frame gateway failures are counted. Example: the first failure makes
                // the count 1 and nothing else happens. The second makes it 2, sets
                // echCooldownUntil to now plus 120000 ms and resets the count to 0. Subresource
                // failures never touch the counter or the cooldown.
                if (request.isForMainFrame() && mainFrameFailures.incrementAndGet() >= 2) {
                    echCooldownUntil = SystemClock.elapsedRealtime() + 120000L;
                    mainFrameFailures.set(0);
                    Log.w("EchProxy", "主文档连续网关失败，ECH 熔断 120s: " + targetUri);
                }
                String uriStr4 = targetUri.toString();
                uriStr4.getClass();
                // The log text describes a fall back to a direct connection. This method itself
                // only disconnects and throws with the status and URL; the fallback is left to
                // whoever catches the exception.
                throw new UpstreamStatusException(responseCode, uriStr4);
            }
            // A subresource with a status outside 200..399 is thrown the same way. A main-frame
            // 4xx or 5xx that is not a gateway error is kept and returned below, so the server's
            // own error page is shown.
            if (!(200 <= responseCode && responseCode < 400)) {
                if (!request.isForMainFrame()) {
                    Log.w("EchProxy", "代理返回 " + responseCode + "，子资源回退直连: " + targetUri);
                    connection.disconnect();
                    String uriStr5 = targetUri.toString();
                    uriStr5.getClass();
                    throw new UpstreamStatusException(responseCode, uriStr5);
                }
            }
            // A main-frame 2xx or 3xx clears the failure count. A main-frame 4xx or 5xx returned
            // normally leaves the count as it was.
            if (request.isForMainFrame() && 200 <= responseCode && responseCode < 400) {
                mainFrameFailures.set(0);
            }

            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            int i = 0;
            while (true) {
                // Headers are read by index until getHeaderField returns null. Index 0 of an
                // HttpURLConnection holds the status line with a null key, and the key check below
                // skips it.
                String headerValue2 = connection.getHeaderField(i);
                if (headerValue2 == null) {
                    break;
                }
                String headerKey = connection.getHeaderFieldKey(i);
                if (headerKey != null && headerKey.length() != 0) {
                    String lowerKey2 = headerKey.toLowerCase(Locale.ROOT);
                    // Each Set-Cookie line is written to CookieManager on its own for the target
                    // URL and is not put into the response headers. A failed write is only logged,
                    // so one bad cookie does not fail the request.
                    if (lowerKey2.equals("set-cookie")) {
                        if (!StringsKt.isBlank(headerValue2)) {
                            String uriStr6 = targetUri.toString();
                            uriStr6.getClass();
                            Object setResult;
                            try {
                                CookieManager.getInstance().setCookie(uriStr6, StringsKt.trim(headerValue2).toString());
                                setResult = Unit.INSTANCE;
                            } catch (Throwable error) {
                                setResult = ResultKt.createFailure(error);
                            }
                            Throwable setError = ResultUtils.exceptionOrNull(setResult);
                            if (setError != null) {
                                Log.w("EchProxy", "写入 Set-Cookie 失败: " + uriStr6, setError);
                            }
                        }
                    } else if (!hopByHopHeaders.contains(lowerKey2) && !BODY_DERIVED_HEADERS.contains(lowerKey2)) {
                        // Repeated non-cookie headers are folded into one comma-separated value,
                        // e.g. two Vary lines "A" and "B" become "A, B". The fold only happens
                        // when the key spelling is identical, because the map is case-sensitive.
                        String existing = headers.get(headerKey);
                        if (existing != null) {
                            headerValue2 = existing + ", " + headerValue2;
                        }
                        headers.put(headerKey, headerValue2);
                    }
                }
                i++;
            }

            // Cookies written above are flushed to storage once per response. A flush failure is
            // ignored.
            try {
                CookieManager.getInstance().flush();
            } catch (Throwable ignored) {
            }

            Map.Entry<String, String> typeEntry = null;
            Iterator<Map.Entry<String, String>> typeIterator = headers.entrySet().iterator();
            while (typeIterator.hasNext()) {
                Map.Entry<String, String> candidate = typeIterator.next();
                if (StringsKt.equals(candidate.getKey(), "Content-Type", true)) {
                    typeEntry = candidate;
                    break;
                }
            }
            // Content-Type is looked up without regard to case among the copied headers. If it is
            // absent, the connection's own content type is used, which can still be null.
            String str2 = typeEntry != null ? typeEntry.getValue() : null;
            if (str2 == null) {
                str2 = connection.getContentType();
            }
            String contentType = str2;
            Map.Entry<String, String> dispositionEntry = null;
            Iterator<Map.Entry<String, String>> dispositionIterator = headers.entrySet().iterator();
            while (dispositionIterator.hasNext()) {
                Map.Entry<String, String> candidate = dispositionIterator.next();
                if (StringsKt.equals(candidate.getKey(), "Content-Disposition", true)) {
                    dispositionEntry = candidate;
                    break;
                }
            }
            String contentDisposition = dispositionEntry != null ? dispositionEntry.getValue() : null;

            // Only a successful GET can become a download. The attachment check below also needs a
            // top-level, gesture-started, non-redirected navigation that
            // DownloadFilter.isPlausible accepts.
            if (method.equals("GET") && 200 <= responseCode && responseCode < 300) {
                String uriStr8 = targetUri.toString();
                uriStr8.getClass();
                boolean handleAsDownload;
                if (request.isForMainFrame() && !request.isRedirect() && request.hasGesture()
                        && DownloadFilter.isPlausible(uriStr8, contentDisposition, contentType)) {
                    String extension = DownloadDetector.fileExtension(contentType);
                    Object parsedPath;
                    try {
                        parsedPath = Uri.parse(uriStr8).getPath();
                    } catch (Throwable error) {
                        parsedPath = ResultKt.createFailure(error);
                    }
                    String urlPath = (String) (parsedPath instanceof Result.Failure ? null : parsedPath);
                    // When DownloadDetector.matchesPath pairs the content type's extension with
                    // the URL path, the response loads as a page. Otherwise it becomes a download
                    // only if Content-Disposition contains "attachment" in any letter case.
                    if (!DownloadDetector.matchesPath(extension, urlPath == null ? "" : urlPath)) {
                        String lowerDisposition = contentDisposition != null ? contentDisposition.toLowerCase(Locale.US) : null;
                        handleAsDownload = StringsKt.contains(lowerDisposition == null ? "" : lowerDisposition, "attachment", false);
                    } else {
                        handleAsDownload = false;
                    }
                } else {
                    handleAsDownload = false;
                }
                if (handleAsDownload) {
                    Log.i("EchProxy", "主文档附件转下载: " + targetUri + " cd=" + contentDisposition + " type=" + contentType);
                    long length = connection.getContentLengthLong();
                    boolean enqueued = false;
                    // A negative content length means unknown and is passed on as -1. The
                    // connection is dropped before enqueueing, so the proxied body is never read
                    // here.
                    Long totalBytes = length < 0 ? null : Long.valueOf(length);
                    long totalLength = totalBytes != null ? totalBytes.longValue() : -1L;
                    try {
                        connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                    Context safeContext = context != null ? context.getApplicationContext() : null;
                    if (safeContext != null) {
                        Map.Entry<String, String> userAgentEntry = null;
                        // User-Agent and Referer are taken from the original WebView headers
                        // without regard to case, not from the rewritten ones sent to the proxy.
                        // Without an application context, nothing is enqueued and the hint page is
                        // shown.
                        Iterator<Map.Entry<String, String>> it3 = request.getRequestHeaders().entrySet().iterator();
                        while (it3.hasNext()) {
                            Map.Entry<String, String> candidate = it3.next();
                            if (StringsKt.equals(candidate.getKey(), "User-Agent", true)) {
                                userAgentEntry = candidate;
                                break;
                            }
                        }
                        String invokeUserAgent = userAgentEntry != null ? userAgentEntry.getValue() : null;
                        Map.Entry<String, String> refererEntry = null;
                        Iterator<Map.Entry<String, String>> it4 = request.getRequestHeaders().entrySet().iterator();
                        while (it4.hasNext()) {
                            Map.Entry<String, String> candidate = it4.next();
                            if (StringsKt.equals(candidate.getKey(), "Referer", true)) {
                                refererEntry = candidate;
                                break;
                            }
                        }
                        String invokeReferer = refererEntry != null ? refererEntry.getValue() : null;
                        String uriStr11 = targetUri.toString();
                        uriStr11.getClass();
                        enqueued = DownloadCoordinator.INSTANCE.enqueue(safeContext, uriStr11, contentDisposition, contentType, invokeUserAgent, invokeReferer, true, true, null, totalLength, true);
                    }
                    // After a successful enqueue, the main frame gets a minimal blank HTML page
                    // with status 200 and an exact Content-Length, so the navigation completes
                    // without showing the file's bytes.
                    if (enqueued) {
                        byte[] bytes = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Download</title></head><body></body></html>".getBytes(Charsets.UTF_8);
                        bytes.getClass();
                        byte[] empty = bytes;
                        Map<String, String> headers2 = kotlin.collections.MapsKt.mapOf(new Pair[]{
                                new Pair("Content-Type", "text/html; charset=utf-8"),
                                new Pair("Content-Length", String.valueOf(empty.length))
                        });
                        ByteArrayInputStream emptyStream = new ByteArrayInputStream(empty);
                        return new WebResourceResponse("text/html", "utf-8", 200, "OK", headers2, emptyStream);
                    }
                    Log.w("EchProxy", "主文档附件入队失败，返回提示页: " + targetUri);
                    // The hint text is the localized resource when a context exists, or a built-in
                    // English sentence otherwise. It is HTML-escaped before being placed in the
                    // page body.
                    String ctx1Str = safeContext != null ? safeContext.getString(R.string.download_capture_failed_page) : null;
                    String hint = (ctx1Str == null ? "Could not start the download." : ctx1Str);
                    // '&' has to be escaped first. Otherwise the "&lt;" added for '<' would turn
                    // into "&amp;lt;".
                    String escaped = StringsKt.replace(StringsKt.replace(StringsKt.replace(hint, "&", "&amp;", false), "<", "&lt;", false), ">", "&gt;", false);
                    byte[] htmlBody = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>Download</title><style>body{font-family:sans-serif;padding:24px;color:#333;line-height:1.5}</style></head><body><p>" + escaped + "</p></body></html>").getBytes(Charsets.UTF_8);
                    htmlBody.getClass();
                    Map<String, String> htmlHeaders = kotlin.collections.MapsKt.mapOf(new Pair[]{
                            new Pair("Content-Type", "text/html; charset=utf-8"),
                            new Pair("Content-Length", String.valueOf(htmlBody.length))
                    });
                    ByteArrayInputStream htmlStream = new ByteArrayInputStream(htmlBody);
                    return new WebResourceResponse("text/html", "utf-8", 200, "OK", htmlHeaders, htmlStream);
                }
            }

            // Split "type; charset=..." into the MIME type and an optional charset (binary types get none).
            Pair mimeCharset;
            // Example: "text/html; charset=\"UTF-8\"" gives mime text/html and charset UTF-8, with
            // quotes and spaces removed. A blank base type becomes application/octet-stream. If
            // several charset parameters are present, the last non-empty one wins.
            if (contentType != null && !StringsKt.isBlank(contentType)) {
                List parts = StringsKt.split(contentType, new String[]{";"}, false, 0);
                String baseType = StringsKt.trim((String) kotlin.collections.CollectionsKt.first(parts)).toString();
                if (StringsKt.isBlank(baseType)) {
                    baseType = "application/octet-stream";
                }
                String parsedCharset = null;
                for (Object part : kotlin.collections.CollectionsKt.drop(parts, 1)) {
                    part.getClass();
                    String param = StringsKt.trim((String) part).toString();
                    if (StringsKt.startsWith(param, "charset=", true)) {
                        String rawCharset = StringsKt.trim(param.substring(8)).toString();
                        String unquoted = StringsKt.removeSurrounding(rawCharset, "\"", "\"");
                        if (unquoted.length() > 0) {
                            parsedCharset = unquoted;
                        }
                    }
                }
                // A charset is only kept for non-binary types, so "image/png; charset=utf-8"
                // becomes image/png with no charset. A missing or blank Content-Type gives
                // octet-stream with no charset.
                mimeCharset = new Pair(baseType, isBinaryMimeType(baseType) ? null : parsedCharset);
            } else {
                mimeCharset = new Pair("application/octet-stream", null);
            }
            String mime = (String) mimeCharset.getFirst();
            String charset = (String) mimeCharset.getSecond();
            String pathExt = targetUri.getPath();
            String extMime = null;
            if (pathExt != null) {
                String lowerPath = pathExt.toLowerCase(Locale.ROOT);
                // The extension is the text after the last '.' of the lower-cased last path
                // segment. Example: "/static/App.JS" becomes "app.js" and then "js", which maps to
                // application/javascript. A segment without a '.' yields "" and no mapping.
                String lowerExt = StringsKt.substringAfterLast(StringUtils.substringBefore(StringsKt.substringAfterLast(lowerPath, '/', lowerPath), '?'), '.', "");
                switch (lowerExt) {
                    case "ico":
                        extMime = "image/x-icon";
                        break;
                    case "jpg":
                        extMime = "image/jpeg";
                        break;
                    case "js":
                        extMime = "application/javascript";
                        break;
                    case "map":
                        extMime = "application/json";
                        break;
                    case "mjs":
                        extMime = "application/javascript";
                        break;
                    case "mp4":
                        extMime = "video/mp4";
                        break;
                    case "png":
                        extMime = "image/png";
                        break;
                    case "svg":
                        extMime = "image/svg+xml";
                        break;
                    case "ttf":
                        extMime = "font/ttf";
                        break;
                    case "woff":
                        extMime = "font/woff";
                        break;
                    case "jpeg":
                        extMime = "image/jpeg";
                        break;
                    case "json":
                        extMime = "application/json";
                        break;
                    case "otf":
                        extMime = "font/otf";
                        break;
                    case "webm":
                        extMime = "video/webm";
                        break;
                    case "woff2":
                        extMime = "font/woff2";
                        break;
                    case "xml":
                        extMime = "application/xml";
                        break;
                    case "wasm":
                        extMime = "application/wasm";
                        break;
                    case "html":
                        extMime = "text/html";
                        break;
                    case "webp":
                        extMime = "image/webp";
                        break;
                    case "cjs":
                        extMime = "application/javascript";
                        break;
                    case "css":
                        extMime = "text/css";
                        break;
                    case "gif":
                        extMime = "image/gif";
                        break;
                    case "htm":
                        extMime = "text/html";
                        break;
                    case "txt":
                        extMime = "text/plain";
                        break;
                    default:
                        extMime = null;
                        break;
                }
            }
            // The extension guess only replaces a declared type that is empty,
            // application/octet-stream or text/plain. Any specific type sent by the server is
            // kept.
            if (extMime != null) {
                String lowerMime = mime.toLowerCase(Locale.ROOT);
                String trimmed = StringsKt.trim(lowerMime).toString();
                if (trimmed.length() == 0 || trimmed.equals("application/octet-stream") || trimmed.equals("text/plain")) {
                    mime = extMime;
                }
            }
            boolean isBin = isBinaryMimeType(mime);
            String finalMime = mime;
            String finalCharset = charset;
            // The rebuilt header carries a charset only for non-binary types with a non-blank
            // charset. putHeaderReplacing then removes any Content-Type key in another letter
            // case, so exactly one remains.
            String contentTypeHeader = (isBin || charset == null || StringsKt.isBlank(charset))
                    ? finalMime
                    : finalMime + "; charset=" + finalCharset;
            putHeaderReplacing(headers, "Content-Type", contentTypeHeader);

            // Successful GETs for paths InterceptCache.isMediaSegment accepts are candidates for
            // in-memory buffering. The length check and the limiter below decide whether buffering
            // actually happens.
            if (method.equals("GET") && 200 <= responseCode && responseCode < 300 && InterceptCache.isMediaSegment(targetUri.getPath() != null ? targetUri.getPath() : "")) {
                long contentLength2 = connection.getContentLengthLong();
                // Buffering needs a declared length from 1 byte up to 4194304 bytes (4 MiB) and a
                // free limiter permit. An unknown (-1) or zero length, a larger body, or no permit
                // sends the response down the ordinary streaming path.
                if (contentLength2 > 0 && contentLength2 <= 4194304L && InterceptCache.downloadLimiter.tryAcquire()) {
                    WebResourceResponse mediaResponse;
                    try {
                        InputStream inputStream = connection.getInputStream();
                        InputSource resolvedBody;
                        try {
                            inputStream.getClass();
                            resolvedBody = InterceptCache.readBody(inputStream);
                        } catch (Exception readError) {
                            try {
                                inputStream.close();
                            } catch (Throwable ignored) {
                            }
                            try {
                                connection.disconnect();
                            } catch (Throwable ignored) {
                            }
                            throw readError;
                        }
                        // The result of readBody is either a fully read BufferedBody or a
                        // PushbackEntry made of already-read header bytes and the remaining
                        // stream. Any other type throws.
                        if (resolvedBody instanceof BufferedBody) {
                            try {
                                inputStream.close();
                            } catch (Throwable ignored) {
                            }
                            // The exact buffered size restores the Content-Length removed earlier.
                            // The cache entry is keyed with the method, URL and the request's
                            // Range header (matched without regard to case), together with the
                            // final MIME type and charset.
                            putHeaderReplacing(headers, "Content-Length", String.valueOf(((BufferedBody) resolvedBody).body.length));
                            String uriStr12 = targetUri.toString();
                            uriStr12.getClass();
                            String uriStr13 = uriStr12;
                            Map.Entry<String, String> rangeEntry = null;
                            Iterator<Map.Entry<String, String>> it5 = request.getRequestHeaders().entrySet().iterator();
                            while (it5.hasNext()) {
                                Map.Entry<String, String> candidate = it5.next();
                                if (StringsKt.equals(candidate.getKey(), "Range", true)) {
                                    rangeEntry = candidate;
                                    break;
                                }
                            }
                            String invokeRange = rangeEntry != null ? rangeEntry.getValue() : null;
                            InterceptCache.storeResponse(method, uriStr13, invokeRange, finalMime, finalCharset, responseCode, (responseMessage == null || StringsKt.isBlank(responseMessage)) ? "OK" : responseMessage, headers, ((BufferedBody) resolvedBody).body, targetUri);
                            String msg = (responseMessage == null || StringsKt.isBlank(responseMessage)) ? "OK" : responseMessage;
                            byte[] capturedBytes = ((BufferedBody) resolvedBody).body;
                            String finalMime2 = finalMime;
                            String finalCharset2 = finalCharset;
                            ByteArrayInputStream memoryStream = new ByteArrayInputStream(capturedBytes);
                            mediaResponse = new WebResourceResponse(finalMime2, finalCharset2, responseCode, msg, headers, memoryStream);
                        } else if (resolvedBody instanceof PushbackEntry) {
                            Log.w("EchProxy", "媒体体超过上限，回退流式: " + targetUri.getPath());
                            String msg2 = (responseMessage == null || StringsKt.isBlank(responseMessage)) ? "OK" : responseMessage;
                            PushbackEntry entry = (PushbackEntry) resolvedBody;
                            ByteArrayInputStream prefixStream = new ByteArrayInputStream(entry.header);
                            // Bytes already consumed by readBody are replayed ahead of the rest of
                            // the stream, so WebView still receives the full body.
                            // ConnectionStream keeps the stream tied to its connection.
                            SequenceInputStream concatenated = new SequenceInputStream(prefixStream, entry.stream);
                            ConnectionStream memoryStream2 = new ConnectionStream(connection, concatenated);
                            String finalMime3 = finalMime;
                            String finalCharset3 = finalCharset;
                            mediaResponse = new WebResourceResponse(finalMime3, finalCharset3, responseCode, msg2, headers, memoryStream2);
                        } else {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                    } catch (Throwable error) {
                        // The permit is released exactly once on either path: here on any failure,
                        // or after a response object is built. For a PushbackEntry the body is
                        // still unread when the permit is released, so the limit covers only the
                        // buffering step.
                        InterceptCache.downloadLimiter.release();
                        throw error;
                    }
                    InterceptCache.downloadLimiter.release();
                    // This branch returns before applyCacheHeaders runs, so buffered and pushback
                    // media responses keep the copied headers without that adjustment.
                    return mediaResponse;
                }
            }

            InterceptCache.applyCacheHeaders(headers, targetUri, responseCode);
            InputStream inputStream2 = null;
            // HEAD, 1xx, 204 and 205 responses have no body, so an empty stream is used. Statuses
            // of 400 and above read the error stream, which can be null and is then replaced by an
            // empty one.
            if (method.equals("HEAD")) {
                byte[] empty = new byte[0];
                inputStream2 = new ByteArrayInputStream(empty);
            } else if (100 <= responseCode && responseCode < 200) {
                byte[] empty = new byte[0];
                inputStream2 = new ByteArrayInputStream(empty);
            } else if (responseCode == 204 || responseCode == 205) {
                byte[] empty = new byte[0];
                inputStream2 = new ByteArrayInputStream(empty);
            } else if (responseCode >= 400) {
                InputStream errorStream = connection.getErrorStream();
                if (errorStream == null) {
                    errorStream = new ByteArrayInputStream(new byte[0]);
                }
                inputStream2 = errorStream;
            } else {
                // For the remaining 2xx and 3xx statuses the normal input stream is used.
                InputStream inputStream3 = connection.getInputStream();
                inputStream3.getClass();
                inputStream2 = inputStream3;
            }

            // The chosen stream is wrapped together with its connection, and the reason phrase
            // falls back to "OK" when blank.
            ConnectionStream connectionStream = new ConnectionStream(connection, inputStream2);
            String finalMime4 = finalMime;
            String finalCharset4 = finalCharset;
            return new WebResourceResponse(finalMime4, finalCharset4, responseCode, (responseMessage == null || StringsKt.isBlank(responseMessage)) ? "OK" : responseMessage, headers, connectionStream);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Builds a GET connection to the local proxy for an https URL, set up like proxyRequest: no
     * redirects, 30 s connect and 60 s read timeouts, Host with any non-default port, identity
     * encoding and the app's Accept-Language. The request is not sent yet, so callers can still
     * add headers. A URL without a scheme is reported through Logger3.fail and a non-https one
     * through Logger3.failState; both paths return null.
     */
    public static HttpURLConnection openEchConnection(Context context, String url) throws IOException {
        url.getClass();
        Uri uri = Uri.parse(StringsKt.trim(url).toString());
        String scheme2 = uri.getScheme();
        if (scheme2 == null) {
            Logger3.fail("invalid url");
            return null;
        }
        String scheme = scheme2.toLowerCase(Locale.ROOT);
        if (scheme.equals("https")) {
            HttpURLConnection connection = openLocalConnection(buildRequestTarget(uri));
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Host", hostWithPort(uri));
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Accept-Language", LanguageHelper.acceptLanguage(context));
            return connection;
        }
        Logger3.failState("ECH 代理仅支持 https 目标 URL: " + url);
        return null;
    }

    public static String fetchTextWithRetry(Context context, String url, String accept, String userAgent) {
        try {
            url.getClass();
            String urlStr = url;
            if (!StringsKt.startsWith(StringsKt.trim(urlStr).toString(), "https://", true)) {
                Logger3.fail("ECH 代理仅支持 https URL");
                return null;
            }
            Throwable lastError = null;
            int attempt = 0;
            // Attempts are numbered 0 to 5. A retryable failure on attempt 5 is thrown instead of
            // retried, so the loop never exits normally in practice.
            while (attempt < 6) {
                try {
                    HttpURLConnection connection = openEchConnection(context, url);
                    connection.setRequestProperty("Accept", accept);
                    connection.setRequestProperty("User-Agent", userAgent);
                    try {
                        int responseCode = connection.getResponseCode();
                        boolean success = 200 <= responseCode && responseCode < 300;
                        if (success) {
                            InputStream inputStream = connection.getInputStream();
                            inputStream.getClass();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                            String str;
                            try {
                                str = kotlin.io.TextStreamsKt.readText(bufferedReader);
                            } catch (Throwable readError) {
                                kotlin.io.CloseableKt.closeFinally(bufferedReader, readError);
                                throw readError;
                            }
                            bufferedReader.close();
                            connection.disconnect();
                            return str;
                        } else {
                            // A non-2xx status becomes an IOException such as "HTTP 502 (detail)",
                            // where the detail is the trimmed proxy error header. If that header
                            // mentions ECONNREFUSED, the message test below makes the status
                            // retryable.
                            String upstreamErr = connection.getHeaderField("X-Ech-Upstream-Error");
                            String trimmed = upstreamErr != null ? StringsKt.trim(upstreamErr).toString() : null;
                            if (trimmed == null) {
                                trimmed = "";
                            }
                            throw new IOException("HTTP " + responseCode + (trimmed.length() != 0 ? " (" + trimmed + ")" : ""));
                        }
                    } catch (Throwable requestError) {
                        // The connection is dropped on any failure before the error reaches the
                        // retry logic, so each attempt opens a fresh connection.
                        connection.disconnect();
                        throw requestError;
                    }
                } catch (Exception e) {
                    lastError = e;
                    // Retryable means a ConnectException, a SocketTimeoutException, or any
                    // exception whose message contains "ECONNREFUSED" in any letter case.
                    boolean isNetworkError = (e instanceof ConnectException) || (e instanceof SocketTimeoutException);
                    if (!isNetworkError) {
                        String message = e.getMessage();
                        if (message == null || !StringsKt.contains(message, "ECONNREFUSED", true)) {
                            throw e;
                        }
                    }
                    if (attempt >= 5) {
                        throw e;
                    }
                    attempt++;
                    // The delay grows linearly: 150, 300, 450, 600 and 750 ms after attempts 0 to
                    // 4, which adds up to at most 2250 ms of waiting.
                    Thread.sleep((long) attempt * 150);
                }
            }
            if (lastError != null) {
                throw lastError;
            }
            throw new IllegalStateException("retry exhausted");
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static HttpURLConnection openLocalConnection(String payload) throws IOException {
        String path = StringsKt.startsWith(payload, "/", false) ? payload : "/" + payload;
        URL localUrl = new URL("http", "127.0.0.1", 20264, path);
        URLConnection openConnection = localUrl.openConnection();
        openConnection.getClass();
        return (HttpURLConnection) openConnection;
    }

    /**
     * The port is appended only when it is explicit and differs from the scheme's default. https
     * counts as 443 and any other scheme as 80. Examples: https port 443 gives "h", https port
     * 8443 gives "h:8443", http port 80 gives "h". A URI without a host gives "".
     */
    public static String hostWithPort(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return "";
        }
        int port = uri.getPort();
        int defaultPort = StringsKt.equals(uri.getScheme(), "https", true) ? 443 : 80;
        if (port != -1 && port != defaultPort) {
            return host + ':' + port;
        }
        return host;
    }

    /**
     * Sets a header so that only one key matching the name in any letter case remains. A key in
     * another case is removed first, so the new entry keeps the given spelling and moves to the
     * end of the insertion order.
     */
    public static void putHeaderReplacing(LinkedHashMap headers, String name, String value) {
        Object match;
        Iterator iterator = headers.keySet().iterator();
        while (true) {
            if (iterator.hasNext()) {
                match = iterator.next();
                String it = (String) match;
                if (StringsKt.equals(it, name, true)) {
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        String existingKey = (String) match;
        if (existingKey != null) {
            headers.remove(existingKey);
        }
        headers.put(name, value);
    }

    /**
     * The type is lower-cased and trimmed first. image/, font/, audio/ and video/ prefixes,
     * application/wasm and application/octet-stream count as binary. Callers use this to drop the
     * charset from such types.
     */
    public static boolean isBinaryMimeType(String mimeType) {
        String lower = mimeType.toLowerCase(Locale.ROOT);
        String m = StringsKt.trim(lower).toString();
        return StringsKt.startsWith(m, "image/", false)
                || StringsKt.startsWith(m, "font/", false)
                || StringsKt.startsWith(m, "audio/", false)
                || StringsKt.startsWith(m, "video/", false)
                || m.equals("application/wasm")
                || m.equals("application/octet-stream");
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable propagate with its own type and no
        // wrapping. The RuntimeException return type lets callers write "throw rethrow(e)" so that
        // every path visibly ends in a throw.
        throw (T) thrown;
    }
}
