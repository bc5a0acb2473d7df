/*
 * Probes each requested line's URL for reachability, latency and an optional load figure, and
 * keeps the last full result list for 60 s of elapsed realtime. fetchMusicUrls answers from that
 * cache when it covers every requested URL. Otherwise, under fetchLock, it either joins the
 * pending CompletableDeferred or becomes the owner that runs resolveMusicUrl for each line on
 * Dispatchers.IO. resolveMusicUrl tries `/_front/load` first and then the bare URL, both through
 * httpGet. cachedUrls and lastFetchTime are guarded by the `lock` monitor, while pendingRequest
 * and forceRefresh are guarded by the fetchLock mutex.
 */
package unnamed

import android.os.SystemClock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

object MusicUrlResolver {
    /**
     * Monitor for cachedUrls and lastFetchTime, which are written from an IO thread and read by
     * any caller.
     */
    private val lock = Any()

    /**
     * Guards pendingRequest and forceRefresh; a Mutex is used so coroutines can suspend on it
     * instead of blocking.
     */
    private val fetchLock = Mutex()

    /**
     * The owner's in-flight fetch that other callers await; it is null when no fetch runs.
     */
    private var pendingRequest: CompletableDeferred<MusicUrlResult>? = null

    /**
     * True when the in-flight fetch was started with refresh, and only then does a refresh caller
     * join it instead of starting its own.
     */
    private var forceRefresh = false

    /**
     * The whole source list of the last owner fetch, in that caller's request order; it is
     * replaced, not merged.
     */
    private var cachedUrls: List<SourceResult>? = null

    private var lastFetchTime = 0L

    /**
     * Clock for cache age only; httpGet times requests with SystemClock directly.
     */
    @Volatile
    private var uptimeClock: () -> Long = { SystemClock.elapsedRealtime() }

    /**
     * Duplicate request URLs collapse in the set, so requests [a, a] give a set of size 1; cached
     * [a, b, c] against {a, c} is filtered to [a, c], keeping fromCache.
     */
    private fun filterToRequested(cached: MusicUrlResult, requests: List<VpnLine>): MusicUrlResult {
        val requested = requests.map { it.url }.toSet()

        val items = cached.sources

        // When sizes match and every item is requested, the same instance is returned without
        // copying.
        if (items.size == requested.size) {
            if (items.all { it.url in requested }) return cached
        }

        val filtered = items.filter { it.url in requested }

        return MusicUrlResult(filtered, cached.fromCache)
    }

    /**
     * Null when nothing is stored or the entry is over 60 s old: stored at 100_000 ms, it is still
     * fresh at 160_000 and stale at 160_001.
     */
    internal fun getFreshCache(): List<SourceResult>? {
        synchronized(lock) {
            val cache = cachedUrls ?: return null

            val expired = uptimeClock.invoke() - lastFetchTime > 60_000L

            if (expired) return null

            return cache
        }
    }

    /**
     * The first probe to succeed decides the result; when neither does, the second probe's error
     * is used before the first's.
     */
    internal fun resolveMusicUrl(request: VpnLine): SourceResult {
        val source = request.url

        val rawUrl = source.trim()

        // A URL that normalizeHostUrl rejects yields an unreachable result keyed by the trimmed
        // text, with latency -1.
        val url = RemoteConfigCache.normalizeHostUrl(rawUrl) ?: return SourceResult(rawUrl, false, -1L, "invalid URL")

        val healthResponse = httpGet(4096, url.trim().trimEnd('/') + "/_front/load", false, true)

        if (healthResponse.code in 200..399) {
            val elapsed = healthResponse.elapsed

            // Only a body starting with '{' is parsed: {"load": 42} gives 42, while {"load": 150},
            // {"load": null} or a parse error give -1.
            val load = healthResponse.body.trim().let { body ->
                if (body.isEmpty() || body[0] != '{') return@let null

                try {
                    val json = JSONObject(body)

                    val v = if (json.has("load") && !json.isNull("load")) json.optInt("load", -1) else -1

                    if (v in 0..100) v else null
                } catch (e: Exception) {
                    null
                }
            }

            return SourceResult(url, true, elapsed, load = load ?: -1)
        }

        // Fallback probe on the URL itself, following redirects and reading at most 512 bytes; any
        // 2xx or 3xx counts as reachable, without a load figure.
        val httpResponse = httpGet(512, url, true, false)

        if (httpResponse.code in 200..399) {
            val elapsed = httpResponse.elapsed

            return SourceResult(url, true, elapsed)
        }

        val error = httpResponse.error ?: healthResponse.error ?: "unreachable"

        return SourceResult(url, false, -1L, error)
    }

    /**
     * Elapsed time covers connecting plus reading the capped body, and any exception yields code
     * -1, elapsed -1 and its message cut to 48 characters.
     */
    private fun httpGet(maxBytes: Int, url: String, followRedirects: Boolean, acceptJson: Boolean): HttpResponse {
        val startTime = SystemClock.elapsedRealtime()

        var conn: HttpURLConnection? = null

        try {
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"

                connectTimeout = 5000

                readTimeout = 5000

                instanceFollowRedirects = followRedirects

                if (acceptJson) setRequestProperty("Accept", "application/json")
            }

            val code = conn.responseCode

            // The error stream may be null, which the orEmpty below turns into an empty body.
            val stream = if (code in 200..399) conn.inputStream else conn.errorStream

            val body = stream?.use { s ->
                val buf = ByteArray(maxOf(1, maxBytes))

                var total = 0

                // read may return fewer bytes than asked, so this loops until the buffer is full
                // or the stream ends; anything past maxBytes is left unread.
                while (total < buf.size) {
                    val n = s.read(buf, total, buf.size - total)

                    if (n <= 0) break

                    total += n
                }

                if (total > 0) String(buf, 0, total, Charsets.UTF_8) else ""
            }.orEmpty()

            val error = if (code !in 200..399) "HTTP $code" else null

            val elapsed = SystemClock.elapsedRealtime() - startTime

            return HttpResponse(body, error, code, elapsed)
        } catch (e: Exception) {
            val errMsg = e.message ?: e.javaClass.simpleName

            return HttpResponse("", errMsg.take(48), -1, -1L)
        } finally {
            conn?.disconnect()
        }
    }

    /** The probe results of [lines] (measured again when [force]), one per line. */
    suspend fun probe(lines: List<VpnLine>, force: Boolean): List<SourceResult> = fetchMusicUrls(lines, force).sources

    /**
     * The unlocked cache check lets most calls return without touching the mutex; the result keeps
     * cache order, not request order, so cache [a, b, c] with requests [c, a] gives [a, c].
     */
    suspend fun fetchMusicUrls(requests: List<VpnLine>, refresh: Boolean): MusicUrlResult {
        if (!refresh) {
            val cache = getFreshCache()

            if (cache != null) {
                val cachedIds = cache.map { it.url }

                val requestedIds = requests.map { it.url }

                val coversAllRequested = cachedIds.containsAll(requestedIds)

                if (coversAllRequested) return MusicUrlResult(cache.filter { it.url in requestedIds }, true)
            }
        }

        // Concurrent callers share one in-flight fetch; a refresh only joins a pending refresh.
        fetchLock.lock()
        // A return inside this try leaves the function, and the finally still releases the mutex.
        val (existing, isOwner) = try {
            if (!refresh) {
                // Checked again under the lock because an owner may have stored a fresh list while
                // this caller waited.
                val cache = getFreshCache()

                if (cache != null) {
                    val cachedIds = cache.map { it.url }

                    val requestedIds = requests.map { it.url }

                    val coversAllRequested = cachedIds.containsAll(requestedIds)

                    if (coversAllRequested) return MusicUrlResult(cache.filter { it.url in requestedIds }, true)
                }
            }

            val currentPending = pendingRequest

            // Example: with a non-refresh fetch pending, a refresh caller becomes a new owner and
            // replaces pendingRequest, so the earlier owner's cleanup leaves it alone.
            if (currentPending != null && (!refresh || forceRefresh)) {
                currentPending to false
            } else {
                val created = CompletableDeferred<MusicUrlResult>().also { pendingRequest = it }

                forceRefresh = refresh

                created to true
            }
        } finally {
            fetchLock.unlock(null)
        }

        if (!isOwner) {
            // Joiners get the owner's result filtered to their own URLs; the URLs the owner did
            // not request are resolved here and follow it.
            val shared = filterToRequested(existing.await(), requests)
            // await rethrows the owner's failure, so joiners fail with it; URLs resolved here are
            // not written to cachedUrls.
            val missing = requests.filter { line -> shared.sources.none { it.url == line.url } }
            if (missing.isEmpty()) return shared
            return MusicUrlResult(shared.sources + withContext(Dispatchers.IO) { missing.map { resolveMusicUrl(it) } }, false)
        }

        // The owner resolves lines one after another, stores the full list, then completes the
        // deferred with the unfiltered result so each joiner filters for itself.
        return try {
            val result = withContext(Dispatchers.IO) {
                val sources = requests.map { resolveMusicUrl(it) }

                synchronized(lock) {
                    cachedUrls = sources

                    lastFetchTime = uptimeClock()
                }

                MusicUrlResult(sources, false)
            }

            existing.complete(result)

            filterToRequested(result, requests)
        } catch (e: Throwable) {
            // The check matters when complete already ran and the failure or cancellation came
            // later.
            if (!existing.isCompleted) {
                existing.completeExceptionally(e)
            }

            throw e
        } finally {
            // NonCancellable lets a cancelled owner still take the lock; otherwise lock() would
            // throw and pendingRequest would stay set to a failed deferred that later callers
            // would join.
            withContext(NonCancellable) { fetchLock.lock() }
            try {
                // The identity check leaves a newer owner's deferred in place.
                if (pendingRequest === existing) {
                    pendingRequest = null

                    forceRefresh = false
                }
            } finally {
                fetchLock.unlock(null)
            }
        }
    }
}
