/*
 * Probes a list of DNS-over-HTTPS endpoints with one JSON query each and reports success and
 * latency per endpoint. A full batch is cached for 60 seconds behind a plain lock. resolveAll
 * serves that cache unless forced, and otherwise uses a coroutine mutex so concurrent callers
 * share one in-flight deferred. A forced call replaces an unforced in-flight request. queryAll
 * takes its URL list from ClickSources.
 */
package unnamed

import android.os.SystemClock
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject

object DnsResolver {

    /**
     * Cache age is measured with this function, while latency uses SystemClock directly.
     */
    @Volatile
    var requestClock: () -> Long = { SystemClock.elapsedRealtime() }

    val lock = Any()

    @JvmField
    var cachedList: List<DnsResponse>? = null
    var cacheTime = 0L
    private val cacheTTL = 60_000L

    val mutex = Mutex()

    var inFlight: CompletableDeferred<BatchResult>? = null
    var forced = false

    fun getCachedList(): List<DnsResponse>? {
        synchronized(lock) {
            val list = cachedList
            // An age equal to the TTL still counts as fresh: stored at 1000 and read at 61000
            // returns the list, but at 61001 it returns null.
            if (list != null && requestClock() - cacheTime <= cacheTTL) {
                return list
            }
            return null
        }
    }

    fun queryDnsJson(baseUrl: String): DnsResponse {
        val fullUrl = ClickSources.buildDohUrl(baseUrl)

        var conn: HttpURLConnection? = null
        val start = SystemClock.elapsedRealtime()
        try {
            val encodedName = URLEncoder.encode("example.com", Charsets.UTF_8.name())
            val separator = if (fullUrl.contains('?')) '&' else '?'
            val url = "$fullUrl${separator}name=$encodedName&type=A"

            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 5000
                readTimeout = 5000
                instanceFollowRedirects = true
                setRequestProperty("Accept", "application/dns-json")
                "1.4.1".trim().takeIf { it.isNotEmpty() }?.let {
                    setRequestProperty("ikun", it)
                }
            }

            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                // The error body is only drained; failures while reading it are ignored
                try {
                    conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { reader -> reader.readText() }
                } catch (ignored: Throwable) {
                }
                return DnsResponse(baseUrl, fullUrl, false, -1, "HTTP $code")
            }

            val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val latencyMs = SystemClock.elapsedRealtime() - start

            // Malformed JSON and a missing Status both give -1, which is reported as a failure.
            val dnsStatus = try {
                JSONObject(body).optInt("Status", -1)
            } catch (ignored: Throwable) {
                -1
            }

            // DNS RCODE 0 (no error) and 3 (name does not exist) both mean the resolver answered,
            // so only these count as reachable.
            return if (dnsStatus == 0 || dnsStatus == 3) {
                DnsResponse(baseUrl, fullUrl, true, latencyMs, null)
            } else {
                DnsResponse(baseUrl, fullUrl, false, -1, "DNS Status $dnsStatus")
            }
        } catch (e: Exception) {
            // Exceptions after the URL is built become a failure whose message is cut to 48
            // characters.
            return DnsResponse(baseUrl, fullUrl, false, -1, (e.message ?: e.javaClass.simpleName).take(48))
        } finally {
            conn?.disconnect()
        }
    }

    suspend fun resolveAll(
        urls: ArrayList<String>,
        forceRefresh: Boolean
    ): BatchResult {
        // This is a fast path without the mutex, and the check is repeated under the lock because
        // another caller may fill the cache meanwhile.
        if (!forceRefresh) {
            getCachedList()?.let { return BatchResult(it, true) }
        }

        // Concurrent callers share one running request unless a forced refresh needs a new one
        mutex.lock()
        val (existingInFlight, shouldStartRequest) = try {
            if (!forceRefresh) {
                getCachedList()?.let { return BatchResult(it, true) }
            }

            val currentInFlight = inFlight
            // Join the running request unless this call is forced and that request was not. A
            // forced caller arriving during an unforced fetch starts a new one and replaces
            // inFlight.
            if (currentInFlight != null && (!forceRefresh || forced)) {
                Pair(currentInFlight, false)
            } else {
                val nextInFlight = CompletableDeferred<BatchResult>()
                inFlight = nextInFlight
                forced = forceRefresh
                Pair(nextInFlight, true)
            }
        } finally {
            mutex.unlock(null)
        }

        if (!shouldStartRequest) {
            return existingInFlight.await()
        }

        return try {
            val result = withContext(Dispatchers.IO) {
                val allResponses = ArrayList<DnsResponse>()
                // Endpoints are queried one after another, so the batch takes roughly the sum of
                // their latencies.
                urls.forEach { allResponses += queryDnsJson(it) }
                synchronized(lock) {
                    cachedList = allResponses
                    cacheTime = requestClock()
                }
                BatchResult(allResponses, false)
            }
            existingInFlight.complete(result)
            result
        } catch (error: Throwable) {
            // Callers awaiting this deferred receive the same failure or cancellation instead of
            // waiting forever.
            if (!existingInFlight.isCompleted) {
                existingInFlight.completeExceptionally(error)
            }
            throw error
        } finally {
            // NonCancellable lets cleanup take the mutex even after cancellation, so inFlight is
            // not left holding a finished deferred.
            withContext(NonCancellable) { mutex.lock() }
            try {
                // Clear the slot only if a forced call has not already replaced it with a newer
                // request.
                if (inFlight === existingInFlight) {
                    inFlight = null
                    forced = false
                }
            } finally {
                mutex.unlock(null)
            }
        }
    }

    suspend fun queryAll(
        forceRefresh: Boolean
    ): BatchResult {
        val urls = ClickSources.buildFallbackUrls()
        return resolveAll(urls, forceRefresh)
    }
}
