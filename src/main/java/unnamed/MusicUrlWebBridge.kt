/*
 * Runs a source script in a WebView after a small `lx` runtime, with MusicUrlBridgeInterface
 * exposed to it as `LxBridge`. init and evaluateScript run on the main thread; the script then
 * calls inited, which fills sourceEntries and completes responseSlot, and that is what
 * getDiscoveredNativeIds waits for. requestMusicUrl stores a deferred in pendingRequests under a
 * new id and calls `__lx_dispatch`. response then removes and completes that entry, and the
 * returned URL is checked before use. Script HTTP requests run on their own threads through
 * httpClient, and their answers are posted back to the WebView on the main thread.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import kotlin.concurrent.thread
import kotlinx.coroutines.CompletableDeferred as PendingResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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

    /**
     * Used to carry background request answers back to the main thread, where the WebView must be
     * called.
     */
    internal val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The 60 s call timeout bounds a whole script request, redirects included.
     */
    internal val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
        callTimeout(60L, TimeUnit.SECONDS)

        readTimeout(60L, TimeUnit.SECONDS)

        followRedirects(true)
    }.build()

    /**
     * Ids start at 1 and stay unique across threads.
     */
    private val requestCounter = AtomicInteger(0)

    /**
     * Entries leave this map in response(), in a failing requestMusicUrl, or in init.
     */
    internal val pendingRequests = ConcurrentHashMap<Int, PendingResult<String>>()

    /**
     * Completed by inited and replaced by init and evaluateScript, so waits concern the newest
     * script.
     */
    @Volatile
    internal var responseSlot: PendingResult<Unit>? = PendingResult()

    /**
     * The names of sourceEntries, in the same order.
     */
    @Volatile
    internal var supportedSources: List<String> = emptyList()

    /** The declared sources with their qualities, set with [supportedSources]. */
    @Volatile
    internal var sourceEntries: List<SourceEntry> = emptyList()

    /**
     * Sources outside this set are dropped by inited.
     */
    internal val allowedSources: Set<String> = setOf("kw", "kg", "tx", "wy", "mg", "local")

    internal val allowedQualities: Set<String> = setOf("128k", "320k", "flac", "flac24bit")

    /**
     * Volatile so threads other than main see the WebView once it has been made.
     */
    @Volatile
    private var webView: WebView? = null

    /**
     * Any thread gets an existing WebView, but only the main looper may create one; elsewhere
     * error throws IllegalStateException.
     */
    fun getWebView(): WebView {
        webView?.let { return it }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            error("WebView must create on main")
        }

        val wv = WebView(context).apply {
            settings.javaScriptEnabled = true

            settings.domStorageEnabled = false

            // Registered before any script runs; JavascriptInterface methods are called on a
            // WebView background thread, not on main.
            addJavascriptInterface(MusicUrlBridgeInterface(this@MusicUrlWebBridge), "LxBridge")
        }

        webView = wv

        return wv
    }

    /**
     * Main thread: makes the WebView and forgets the previous script's sources; requests still
     * waiting fail.
     */
    fun init() {
        getWebView()
        supportedSources = emptyList()
        sourceEntries = emptyList()
        responseSlot = PendingResult()
        // Each waiting requestMusicUrl fails with IllegalStateException("source reloaded").
        pendingRequests.values.forEach { it.completeExceptionally(IllegalStateException("source reloaded")) }
        pendingRequests.clear()
    }

    /** Main thread: runs a source script after the `lx` runtime it expects; its sources are awaited anew. */
    fun evaluateScript(script: String) {
        responseSlot = PendingResult()
        // The runtime's own guard returns early once `lx` exists, so later scripts in this WebView
        // keep the first `lx` object and its handlers.
        getWebView().evaluateJavascript(MusicUrlBridgeInterface.RUNTIME + "\n" + script, null)
    }

    /** The sources the last script declared, once it has (at most 10 s); empty when it declared none. */
    suspend fun getDiscoveredNativeIds(): List<SourceEntry> {
        // A timeout is not an error here; the entries are returned as they stand.
        withTimeoutOrNull(10_000L) { responseSlot?.await() }
        return sourceEntries
    }

    /**
     * The JSONObject's text is inserted as a JS object literal; with no WebView yet nothing is
     * sent, and the caller waits until its timeout.
     */
    private suspend fun submitFeedbackReply(id: Int, request: JSONObject) {
        withContext(Dispatchers.Main) {
            webView?.evaluateJavascript("__lx_dispatch($id, $request)", null)
        }
    }

    suspend fun requestMusicUrl(source: String, musicInfo: JSONObject, type: String, timeoutMs: Long): String {
        val id = requestCounter.incrementAndGet()

        val deferred = PendingResult<String>()

        // The entry is stored before dispatch so a quick answer finds it.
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
    internal fun isBlockedHost(s: String): Boolean {
        val host = try {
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

/**
 * The object a source script reaches as `LxBridge`: the script declares its sources (`inited`),
 * answers a request (`response`) and makes HTTP requests (`request`) through it. [RUNTIME] is the
 * `lx` object such scripts expect, evaluated before each script.
 */
internal class MusicUrlBridgeInterface(private val bridge: MusicUrlWebBridge) {

    /** The script's `lx.send('inited', {sources: {kw: {qualitys: [...]}, ...}})`. */
    @JavascriptInterface
    fun inited(json: String) {
        // Malformed JSON or a missing `sources` gives no entries, but the slot is still completed,
        // so waiters see an empty list.
        val sources = runCatching { JSONObject(json).optJSONObject("sources") }.getOrNull()
        val entries = mutableListOf<SourceEntry>()
        sources?.keys()?.forEach { name ->
            if (name !in bridge.allowedSources) return@forEach
            val types = sources.optJSONObject(name)?.optJSONArray("qualitys")
            // A source without `qualitys` is kept with an empty quality list; non-string items are
            // turned into text by optString before filtering.
            val qualities = (0 until (types?.length() ?: 0)).map { types!!.optString(it) }
                .filter { it in bridge.allowedQualities }
            entries += SourceEntry(name, qualities)
        }
        // Both lists are set before the slot is completed, so a waiter woken by it reads the new
        // entries.
        bridge.sourceEntries = entries
        bridge.supportedSources = entries.map { it.source }
        bridge.responseSlot?.complete(Unit)
    }

    /** The script's answer to request [id]: the URL, or the error text when [ok] is false. */
    @JavascriptInterface
    fun response(id: Int, ok: Boolean, data: String) {
        // Unknown or already answered ids are ignored, so only the first answer counts.
        val pending = bridge.pendingRequests.remove(id) ?: return
        if (ok) pending.complete(data) else pending.completeExceptionally(IllegalStateException(data))
    }

    /**
     * The script's `lx.request(url, options, callback)`, refused on a private host as result URLs
     * are; the answer goes back to `__lx_onResponse`.
     */
    @JavascriptInterface
    fun request(id: Int, url: String, optionsJson: String) {
        // A thread per request, since execute blocks and the interface thread should not.
        thread(name = "LxRequest") {
            val result = runCatching {
                // A blocked host throws inside runCatching and reaches the script as an error.
                require(!bridge.isBlockedHost(url)) { "blocked host" }
                val options = JSONObject(optionsJson)
                val method = options.optString("method", "get").uppercase()
                val headers = options.optJSONObject("headers")?.let { h -> h.keys().asSequence().associateWith { h.optString(it) } }
                    ?: emptyMap()
                // `body` uses the exact "Content-Type" header key; `form` values are URL-encoded
                // but keys are not; other methods get an empty body because OkHttp requires one
                // for POST and the like.
                val body = when {
                    options.has("body") -> options.optString("body").toRequestBody(headers["Content-Type"]?.toMediaTypeOrNull())
                    options.has("form") -> options.optJSONObject("form")?.let { f ->
                        f.keys().asSequence().joinToString("&") { "$it=${java.net.URLEncoder.encode(f.optString(it), "UTF-8")}" }
                    }.orEmpty().toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())
                    method == "GET" || method == "HEAD" -> null
                    else -> ByteArray(0).toRequestBody(null)
                }
                val request = Request.Builder().url(url).headers(headers.toHeaders()).method(method, body).build()
                bridge.httpClient.newCall(request).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    // JSON object bodies go to the script parsed, and anything else as plain text.
                    val parsed: Any = runCatching { JSONObject(text) }.getOrDefault(text)
                    // Converting headers with toMap keeps only the last value of a repeated header
                    // name.
                    JSONObject().put("statusCode", response.code).put("body", parsed)
                        .put("headers", JSONObject(response.headers.toMap()))
                }
            }
            // The error becomes a quoted JS string and the answer a JSON literal; whichever is
            // missing is sent as `null`.
            val error = result.exceptionOrNull()?.let { JSONObject.quote(it.message ?: it.toString()) } ?: "null"
            val answer = result.getOrNull()?.toString() ?: "null"
            // Run on main, where the WebView must be called; a failed call is only logged.
            bridge.mainHandler.post {
                runCatching { bridge.getWebView().evaluateJavascript("__lx_onResponse($id, $error, $answer)", null) }
                    .onFailure { Log.w("LxBridge", "request answer lost", it) }
            }
        }
    }

    companion object {
        /**
         * `send` forwards only `inited`, and `request` returns a function that drops the callback
         * so a late answer is ignored. `__lx_dispatch` uses only the `request` handler and sends a
         * rejection's message with ok false.
         */
        const val RUNTIME = """(function () {
  if (globalThis.lx) return;
  var handlers = {}, callbacks = {}, nextId = 0;
  globalThis.lx = {
    version: '2.0.0', env: 'mobile',
    EVENT_NAMES: { request: 'request', inited: 'inited', updateAlert: 'updateAlert' },
    on: function (name, handler) { handlers[name] = handler; return Promise.resolve(); },
    send: function (name, data) {
      if (name === 'inited') LxBridge.inited(JSON.stringify(data || {}));
      return Promise.resolve();
    },
    request: function (url, options, callback) {
      var id = ++nextId;
      callbacks[id] = callback;
      LxBridge.request(id, String(url), JSON.stringify(options || {}));
      return function () { delete callbacks[id]; };
    },
    utils: {}
  };
  globalThis.__lx_onResponse = function (id, error, response) {
    var callback = callbacks[id];
    delete callbacks[id];
    if (callback) callback(error ? new Error(error) : null, response, response ? response.body : null);
  };
  globalThis.__lx_dispatch = function (id, request) {
    var handler = handlers.request;
    if (!handler) { LxBridge.response(id, false, 'no request handler'); return; }
    Promise.resolve().then(function () { return handler(request); }).then(
      function (url) { LxBridge.response(id, true, String(url)); },
      function (e) { LxBridge.response(id, false, String(e && e.message || e)); });
  };
})();
"""
    }
}
