package unnamed

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

internal class MusicUrlWebBridge(context: Context) {

    /**
     * The application context keeps this long-lived bridge from holding an Activity.
     */
    internal val context: Context = context.applicationContext

    internal val mainHandler: Handler = Handler(Looper.getMainLooper())

    internal val httpClient: HttpClient = HttpClient(HttpClientBuilder().apply {
        requestTimeout(60L, TimeUnit.SECONDS)

        socketTimeoutMillis = TimeoutUtil.toMillis(60L, TimeUnit.SECONDS)

        followRedirects = true
    })

    private val requestCounter = AtomicInteger(0)

    internal val pendingRequests = ConcurrentHashMap<Int, PendingResult<String>>()

    @Volatile
    internal var responseSlot: PendingResult<Unit>? = PendingResult()

    @Volatile
    internal var supportedSources: List<String> = emptyList()

    internal val allowedSources: Set<String> = setOf("kw", "kg", "tx", "wy", "mg", "local")

    internal val allowedQualities: Set<String> = setOf("128k", "320k", "flac", "flac24bit")

    @Volatile
    private var webView: WebView? = null

    /**
     * The first call must run on the main thread and creates the WebView. Later calls return the
     * stored instance on any thread.
     */
    fun getWebView(): WebView {
        webView?.let { return it }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            error("WebView must create on main")
        }

        val wv = WebView(context).apply {
            settings.javaScriptEnabled = true

            settings.domStorageEnabled = false

            // Page scripts reach the bridge through the global name "LxBridge".
            addJavascriptInterface(MusicUrlBridgeInterface(this@MusicUrlWebBridge), "LxBridge")
        }

        webView = wv

        return wv
    }

    private suspend fun submitFeedbackReply(id: Int, request: JSONObject) {
        withContext(DispatcherType.Main) {
            webView?.evaluateJavascript("", null)
        }
    }

    suspend fun requestMusicUrl(source: String, musicInfo: JSONObject, type: String, timeoutMs: Long): String {
        // Ids come from an increasing counter, so concurrent requests get distinct pending
        // entries.
        val id = requestCounter.incrementAndGet()

        val deferred = PendingResult<String>()

        pendingRequests[id] = deferred

        val data = JSONObject().apply {
            put("source", source)

            put("action", "musicUrl")

            put("info", JSONObject().apply {
                put("type", type)

                put("musicInfo", musicInfo)
            })
        }

        try {
            submitFeedbackReply(id, data)

            // A timeout throws TimeoutCancellationException, which the catch below handles like
            // any other failure.
            val url = withTimeout(timeoutMs) {
                deferred.await()
            }

            require(url.length <= 2048) { "url too long" }

            require(url.startsWith("http://", false) || url.startsWith("https://", false)) { "invalid url" }

            require(!isBlockedHost(url)) { "blocked host" }

            return url
        } catch (e: Throwable) {
            // The pending entry is only dropped here when the request fails.
            pendingRequests.remove(id)

            throw e
        }
    }

    // Loopback, local and private IPv4 hosts count as blocked, as do URLs without a host.
    private fun isBlockedHost(s: String): Boolean {
        val host = try {
            // Brackets are stripped so an IPv6 literal such as [::1] compares as ::1. A URL that
            // cannot be parsed counts as blocked.
            Uri.parse(s).host?.lowercase(Locale.ROOT)?.trim('[', ']') ?: return true
        } catch (e: Throwable) {
            return true
        }

        val blocked = host == "localhost" || host.endsWith(".localhost", false) ||
                host == "0.0.0.0" || host == "::1" ||
                host.startsWith("127.", false) || host.startsWith("10.", false) ||
                host.startsWith("192.168.", false) || Pattern.compile(
            "^172\\.(1[6-9]|2\\d|3[0-1])\\."
        ).matcher(host).find()

        return blocked
    }
}
