package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.shadows.ShadowSystemClock

/**
 * A DoH JSON responder on 127.0.0.1 for the tests: it answers `GET /dns-query?name=&type=A` from
 * its own zone (Status 0 with the A record, Status 3 for a name it does not hold), or with
 * [failStatus] when set. Robolectric's clock stands still, so each answer moves it on by
 * [delayMs], which is what the prober measures as latency.
 */
class LocalDohServer(
    private val zone: Map<String, String>,
    private val delayMs: Long,
    private val failStatus: Int? = null,
    private val httpStatus: Int = 200,
) : AutoCloseable {
    val asked = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/dns-query") { ex ->
            val params = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val name = params["name"].orEmpty().trimEnd('.').lowercase()
            synchronized(asked) { asked += "$name/${params["type"]}/${ex.requestHeaders.getFirst("Accept")}" }
            val address = zone[name]
            val status = failStatus ?: if (address != null) 0 else 3
            val answer = JSONObject().put("Status", status)
                .put("Question", JSONArray().put(JSONObject().put("name", "$name.").put("type", 1)))
            if (status == 0 && address != null) {
                answer.put("Answer", JSONArray().put(JSONObject().put("name", "$name.").put("type", 1).put("TTL", 300).put("data", address)))
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(delayMs))
            val body = answer.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/dns-json")
            ex.sendResponseHeaders(httpStatus, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    /** The server's base, as a DoH server setting names it. */
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    companion object {
        /** A base on 127.0.0.1 where nothing listens: a server that does not answer. */
        fun deadBase(): String {
            val socket = java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))
            val port = socket.localPort
            socket.close()
            return "http://127.0.0.1:$port"
        }
    }
}
