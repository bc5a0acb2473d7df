/*
 * Sends a site click as a JSON POST to server nodes in turn and stops at the first node that
 * answers 2xx. The shared cachedUrl remembers that node, so the next report tries it first. Each
 * attempt opens, writes, drains and disconnects its own connection. Errors are logged and the next
 * node is tried, all on the caller's thread.
 */
package unnamed;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SiteClickReporter {

    public static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    /**
     * Base URL of the node that last returned 2xx; it is null until a report succeeds and is set
     * by report on success.
     */
    public static final AtomicReference cachedUrl = new AtomicReference(null);

    public static void report(String siteName, String url, Long siteId) throws JSONException {

        byte[] bytes;

        // site_id is added only for a non-null id, and url only when it is non-empty. The url is
        // cut to its first 2048 characters and the title to 512, so a 3000-character url sends
        // 2048.
        JSONObject payload = new JSONObject();
        if (siteId != null) {
            payload.put("site_id", siteId.longValue());
        }
        if (url.length() > 0) {
            payload.put("url", StringsKt.take(url, 2048));
        }
        payload.put("title", StringsKt.take(siteName, 512));
        String json = payload.toString();
        Charset charset = StandardCharsets.UTF_8;
        bytes = json.getBytes(charset);

        ArrayList remote = ClickSources.buildUrls();
        List urls;

        AtomicReference atomicReference = SiteClickReporter.cachedUrl;

        String cached = (String) atomicReference.get();

        // The node that last accepted a click is tried first
        if (cached != null && !StringsKt.isBlank(cached)) {
            // Example: remote [A, B, C] with cached B gives [B, A, C]; a cached node missing from
            // remote is still tried first.
            List first = CollectionsKt.listOf(cached);
            ArrayList rest = new ArrayList();
            for (Object candidate : remote) {
                if (!Intrinsics.areEqual((String) candidate, cached)) {
                    rest.add(candidate);
                }
            }
            urls = CollectionsKt.plus(first, rest);
        } else {
            urls = remote;
        }

        for (Object obj : urls) {
            String base = (String) obj;
            String endpoint = base.concat("/api/v1/clicks");
            boolean ok = false;
            HttpURLConnection conn = null;

            try {
                URLConnection urlConnection = URI.create(endpoint).toURL().openConnection();
                HttpURLConnection opened = (HttpURLConnection) urlConnection;
                opened.setConnectTimeout(5000);
                opened.setReadTimeout(8000);
                opened.setInstanceFollowRedirects(true);
                opened.setRequestMethod("POST");
                opened.setDoOutput(true);
                opened.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                opened.setRequestProperty("Accept", "application/json");
                // The byte count is known up front, so the body streams without buffering; this
                // must be set before getOutputStream connects.
                opened.setFixedLengthStreamingMode(bytes.length);
                conn = opened;

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(bytes);
                }

                int code = conn.getResponseCode();
                // A non-2xx reply exposes its body through the error stream, which may be null.
                InputStream in = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();

                if (in != null) {
                    // The body is only drained; failures while reading it are ignored
                    try (InputStream body = in) {
                        byte[] buf = new byte[4096];
                        for (;;) {
                            int r = body.read(buf);
                            if (r == -1) break;
                        }
                    } catch (Exception ignored) {
                    }
                }

                if (code >= 200 && code < 300) {
                    ok = true;
                } else {
                    Log.w("SiteClick", "点击上报失败 HTTP " + code + ": " + endpoint);
                }
            } catch (Exception e) {
                Log.w("SiteClick", "点击上报异常: " + endpoint, e);
            } finally {
                // Disconnect runs after success, after an HTTP failure and after an exception
                // alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Only a 2xx reply ends the loop, and that node is cached for the next call.
            if (ok) {
                cachedUrl.set(base);
                return;
            }
        }

        // Reached when every node failed or the URL list was empty.
        Log.w("SiteClick", "所有节点点击上报均失败: siteId=" + siteId + " url=" + url);
    }
}
