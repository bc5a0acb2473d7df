package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

/**
 * A small stand-in for the `/api/v1` backend on 127.0.0.1 for tests: it searches its own site list
 * and counts the clicks it is sent. With [down] set it answers every request with 503.
 */
class LocalBackend(private val sites: List<JSONObject> = emptyList()) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val clicks = ConcurrentHashMap<String, Int>()
    val requests = AtomicInteger()
    @Volatile var down = false

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/v1/") { exchange -> handle(exchange) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        requests.incrementAndGet()
        if (down) return answer(exchange, 503, JSONObject().put("ok", false).put("error", "unavailable"))
        val path = exchange.requestURI.path
        when {
            path == "/api/v1/sites/search" && exchange.requestMethod == "GET" -> {
                val params = query(exchange.requestURI.rawQuery)
                val q = params["q"].orEmpty().trim().lowercase(Locale.ROOT)
                if (q.isEmpty()) return answer(exchange, 200, JSONObject().put("ok", false).put("error", "empty query"))
                val limit = params["limit"]?.toIntOrNull() ?: 50
                val offset = params["offset"]?.toIntOrNull() ?: 0
                val found = sites.filter {
                    it.optString("title").lowercase(Locale.ROOT).contains(q) || it.optString("url").lowercase(Locale.ROOT).contains(q)
                }.drop(offset).take(limit)
                answer(exchange, 200, JSONObject().put("ok", true).put("data", JSONObject().put("sites", JSONArray(found))))
            }
            path == "/api/v1/clicks" && exchange.requestMethod == "POST" -> {
                val body = JSONObject(exchange.requestBody.readBytes().toString(StandardCharsets.UTF_8))
                val key = body.optString("url").ifEmpty { "site:" + body.optLong("site_id") }
                val count = clicks.merge(key, 1, Int::plus)!!
                answer(exchange, 200, JSONObject().put("ok", true).put("data", JSONObject().put("clicks", count)))
            }
            else -> answer(exchange, 404, JSONObject().put("ok", false).put("error", "not found"))
        }
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val parts = it.split('=', limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }

    private fun answer(exchange: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
