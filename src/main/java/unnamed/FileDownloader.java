/*
 * Downloads a URL into a file on the calling thread, resuming from bytes already on disk when it
 * can. Each pass of the loop opens one connection: a retried factory connection for most HTTPS
 * requests, or a plain URLConnection otherwise. It sends headers from applyRequestHeaders, then
 * either follows a 3xx Location into the next pass or streams the body to disk. Before writing,
 * nameRefiner receives the response metadata and may choose the target file, and progressListener
 * is told after every chunk. The shared AtomicBoolean is checked before each request and each
 * read, and any failure disconnects and propagates unchanged.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class FileDownloader {

    public final Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Returns the file actually written, which differs from the file passed in when nameRefiner
     * picks another one.
     */
    public final File downloadFile(String url, File file, String uaOverride, String referer, AtomicBoolean isCancelled, long existingBytes, Function1 nameRefiner, Function1 progressListener) {
        try {
            url.getClass();
            file.getClass();
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            long resumeFrom = existingBytes < 0 ? 0L : existingBytes;
            // The on-disk length wins over the caller's count. For example, existingBytes 5000
            // with a 3000-byte file resumes at 3000, and a missing file reports length 0, which
            // means a fresh start.
            if (resumeFrom > 0 && (!file.exists() || file.length() != resumeFrom)) {
                resumeFrom = file.length() < 0 ? 0L : file.length();
            }
            // Without a resume point any leftover file is removed, so old bytes cannot mix with
            // the new body.
            if (resumeFrom <= 0 && file.exists()) {
                file.delete();
            }
            String urlString = StringsKt.trim((CharSequence) url).toString();
            int redirects = 0;
            while (!isCancelled.get()) {
                boolean isHttps = StringsKt.startsWith(urlString, "https://", true);
                // HTTPS uses the retrying factory only when neither HostChecker.shouldBypass for
                // the host nor NetworkErrorBackoff.isBackedOff() is true; every other request
                // takes the plain connection below.
                boolean useDirectConnection = HostChecker.shouldBypass(Uri.parse(urlString).getHost()) || NetworkErrorBackoff.isBackedOff();
                HttpURLConnection connection = null;
                if (isHttps && !useDirectConnection) {
                    // Refused or timed-out connects are retried up to three times with a growing pause.
                    int attempt = 0;
                    Throwable lastError = null;
                    while (attempt < 3) {
                        try {
                            connection = ConnectionFactory.openEchConnection(this.context, urlString);
                            connection.setReadTimeout(120000);
                            connection.setConnectTimeout(30000);
                            break;
                        } catch (Exception e) {
                            lastError = e;
                            // Only ConnectException, SocketTimeoutException or a message
                            // containing ECONNREFUSED, in any case, is retried; any other
                            // exception leaves at once.
                            if (!(e instanceof ConnectException) && !(e instanceof SocketTimeoutException)) {
                                String message = e.getMessage();
                                if (message == null || !StringsKt.contains((CharSequence) message, (CharSequence) "ECONNREFUSED", true)) {
                                    throw e;
                                }
                            }
                            // The first failure sleeps 120 ms, the second 240 ms, and the third is
                            // rethrown, so at most three connects are tried.
                            if (attempt >= 2) {
                                throw e;
                            }
                            attempt++;
                            Thread.sleep(attempt * 120L);
                        }
                    }
                    if (connection == null) {
                        if (lastError != null) {
                            throw lastError;
                        }
                        throw new IllegalStateException("retry exhausted");
                    }
                } else {
                    URLConnection urlConnection = new URL(urlString).openConnection();
                    urlConnection.getClass();
                    connection = (HttpURLConnection) urlConnection;
                    // Automatic redirects are off here so 3xx answers reach the manual handling
                    // below, which counts hops and resolves Location itself.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(120000);
                    connection.setUseCaches(false);
                }
                try {
                    applyRequestHeaders(connection, urlString, uaOverride, referer, resumeFrom);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // 200 and 206 stream the body, and 301, 302, 303, 307 and 308 redirect. Every
                    // other code fails with a message such as "HTTP 404: Not found", which keeps
                    // at most 200 characters of the body.
                    if (responseCode != 200 && responseCode != 206) {
                        if (responseCode != 307 && responseCode != 308) {
                            switch (responseCode) {
                                case 301:
                                case 302:
                                case 303:
                                    break;
                                default: {
                                    Object errorBody;
                                    try {
                                        InputStream errorStream = connection.getErrorStream();
                                        if (errorStream == null) {
                                            errorStream = connection.getInputStream();
                                        }
                                        if (errorStream != null) {
                                            Charset charset = Charsets.UTF_8;
                                            errorBody = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(errorStream, charset), 8192));
                                        } else {
                                            errorBody = null;
                                        }
                                    } catch (Throwable readError) {
                                        // When reading the body fails, the Throwable takes the
                                        // body's place and is dropped, so the error carries only
                                        // the status code.
                                        errorBody = readError;
                                    }
                                    String errorText = (String) (errorBody instanceof Throwable ? null : errorBody);
                                    throw new IllegalStateException("HTTP " + responseCode
                                            + (errorText != null && !StringsKt.isBlank(errorText) ? ": " + StringsKt.take(errorText, 200) : ""));
                                }
                            }
                        }
                        String location = connection.getHeaderField("Location");
                        if (location == null || StringsKt.isBlank(location)) {
                            throw new IllegalStateException("HTTP " + responseCode + " redirect without Location");
                        }
                        connection.disconnect();
                        int nextRedirects = redirects + 1;
                        // Eight redirects are followed; the ninth raises "too many redirects".
                        if (nextRedirects > 8) {
                            throw new IllegalStateException("too many redirects");
                        }
                        redirects = nextRedirects;
                        if (!StringsKt.startsWith(location, "http://", true) && !StringsKt.startsWith(location, "https://", true)) {
                            location = new URL(new URL(urlString), location).toString();
                        }
                        urlString = location;
                        Log.d("EchFileDownloader", "redirect -> ".concat(urlString));
                    } else {
                        String contentType = connection.getContentType();
                        if (contentType == null) {
                            contentType = connection.getHeaderField("Content-Type");
                        }
                        String contentDisposition = connection.getHeaderField("Content-Disposition");
                        String acceptRanges = connection.getHeaderField("Accept-Ranges");
                        // Ranges count as supported when Accept-Ranges mentions bytes or the
                        // server already answered with a partial 206.
                        boolean supportsRanges = (acceptRanges != null && StringsKt.contains((CharSequence) acceptRanges, (CharSequence) "bytes", true)) || responseCode == 206;
                        String etagHeader = connection.getHeaderField("ETag");
                        String etag = null;
                        if (etagHeader != null) {
                            String trimmed = StringsKt.trim((CharSequence) etagHeader).toString();
                            // An empty value, a bare "W/" or the text "undefined" counts as no
                            // ETag.
                            etag = (trimmed == null || trimmed.length() <= 0 || trimmed.equals("W/") || trimmed.equalsIgnoreCase("undefined")) ? null : trimmed;
                        }
                        String contentRange = connection.getHeaderField("Content-Range");
                        String currentUrl = urlString;
                        long contentLength = connection.getContentLengthLong();
                        Long totalLength = null;
                        // The total after the slash of Content-Range wins, so "bytes 300-999/1000"
                        // gives 1000. A total that is "*", empty or unparsable is ignored.
                        if (contentRange != null && !StringsKt.isBlank(contentRange)) {
                            int slash = contentRange.indexOf('/');
                            if (slash >= 0 && slash != contentRange.length() - 1) {
                                String total = StringsKt.trim((CharSequence) contentRange.substring(slash + 1)).toString();
                                if (!Intrinsics.areEqual(total, "*") && total.length() != 0) {
                                    Long parsed = StringsKt.toLongOrNull(total);
                                    if (parsed != null && parsed.longValue() >= 0) {
                                        totalLength = parsed;
                                    }
                                }
                            }
                        }
                        if (totalLength != null) {
                            contentLength = totalLength.longValue();
                        } else if (contentLength < 0) {
                            contentLength = -1;
                        } else if (responseCode == 206 && resumeFrom > 0) {
                            contentLength += resumeFrom;
                        }
                        // A plain 200 answer to a range request means the server restarted the file.
                        boolean restarted = resumeFrom > 0 && responseCode == 200;
                        File target;
                        // On a fresh or restarted download the File that nameRefiner returns
                        // becomes the target. On a true resume nameRefiner still sees the
                        // metadata, but its result is ignored so the bytes keep appending to the
                        // original file.
                        if (resumeFrom <= 0 || restarted) {
                            target = (File) nameRefiner.invoke(new DownloadInfo(currentUrl, contentType, contentDisposition, etag, supportsRanges, contentLength));
                            if (!Intrinsics.areEqual(target, file)) {
                                File targetParent = target.getParentFile();
                                if (targetParent != null) {
                                    targetParent.mkdirs();
                                }
                                if (target.exists() && restarted) {
                                    target.delete();
                                }
                            }
                        } else {
                            nameRefiner.invoke(new DownloadInfo(currentUrl, contentType, contentDisposition, etag, supportsRanges, contentLength));
                            target = file;
                        }
                        // A restarted download must not append to the stale partial file, so that
                        // file is deleted before the stream opens.
                        if (restarted && target.exists()) {
                            target.delete();
                        }
                        // Appending happens only when resuming with a non-200 answer and the file
                        // still exists. written starts at resumeFrom so progress counts the whole
                        // file.
                        boolean append = resumeFrom > 0 && !restarted && target.exists();
                        InputStream inputStream = connection.getInputStream();
                        long written = append ? resumeFrom : 0L;
                        byte[] buffer = new byte[16384];
                        FileOutputStream outputStream = new FileOutputStream(target, append);
                        try {
                            while (true) {
                                // Cancellation is checked before every read; the partial data is
                                // flushed and left on disk for a later call to resume from.
                                if (isCancelled.get()) {
                                    outputStream.flush();
                                    throw new CancelledException();
                                }
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                                written += read;
                                progressListener.invoke(new Progress2(written, contentLength));
                            }
                            outputStream.flush();
                        } catch (Throwable copyError) {
                            try {
                                throw copyError;
                            } catch (Throwable rethrown) {
                                // closeFinally closes the output stream and attaches any close
                                // failure to the original error before it is rethrown.
                                CloseableKt.closeFinally(outputStream, copyError);
                                throw rethrown;
                            }
                        }
                        outputStream.close();
                        inputStream.close();
                        try {
                            connection.disconnect();
                        } catch (Throwable ignored) {
                        }
                        return target;
                    }
                } catch (Throwable error) {
                    try {
                        connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                    throw error;
                }
                // Only a redirect reaches this point; the loop then starts again with the new URL.
                try {
                    connection.disconnect();
                } catch (Throwable ignored) {
                }
            }
            // The loop ends only when isCancelled is set before a new request.
            throw new CancelledException();
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException pass out unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Called once per pass, so each redirect hop gets the headers and cookies for its own URL.
     */
    public final void applyRequestHeaders(HttpURLConnection connection, String requestUrl, String uaOverride, String referer, long existingBytes) {
        // Asking for uncompressed bytes keeps the counted bytes and Range offsets in line with the
        // file on disk.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Accept-Language", LanguageHelper.acceptLanguage(this.context));
        if (uaOverride != null && !StringsKt.isBlank(uaOverride)) {
            connection.setRequestProperty("User-Agent", uaOverride);
        }
        if (referer != null && !StringsKt.isBlank(referer)) {
            connection.setRequestProperty("Referer", referer);
        }
        if (existingBytes > 0) {
            // An open-ended range: "bytes=3000-" fetches everything from byte 3000 on.
            connection.setRequestProperty("Range", "bytes=" + existingBytes + "-");
        }
        // Cookies come from the WebView CookieManager for that exact URL; a blank or missing value
        // adds no header.
        String cookie = CookieManager.getInstance().getCookie(requestUrl);
        if (cookie != null) {
            String value = StringsKt.isBlank(cookie) ? null : cookie;
            if (value != null) {
                connection.setRequestProperty("Cookie", value);
            }
        }
    }

    // Lets checked exceptions pass through without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
