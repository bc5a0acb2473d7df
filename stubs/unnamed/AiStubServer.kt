// STAND-IN for the AI backend (quota and chat on 127.0.0.1, no model); see below.
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * STAND-IN FOR THE AI BACKEND (the real service and its model can't be had here). On 127.0.0.1 it
 * serves GET /api/v1/ai/quota?device_id=… (each device has [dailyCredits] credits a day, one used
 * per answer) and POST /api/v1/ai/chat {device_id, model, messages}. There is no model: the answer
 * is markdown built from the request (the last question restated with its word count, the number
 * of turns, and the question in a code block; for a "Summarize this page." request, the page
 * text's first sentences). Point the app at it with the `ai_api` setting `base_url`.
 * Run: `main(port)`.
 */
class AiStubServer(private val dailyCredits: Int = 20, port: Int = 0) : AutoCloseable {
    private val used = ConcurrentHashMap<String, AtomicInteger>()
    val chatRequests = AtomicInteger()
    /** The model the last chat request asked for. */
    @Volatile var lastModel: String? = null
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/v1/ai/quota") { ex -> handle(ex) { quota(ex) } }
        server.createContext("/api/v1/ai/chat") { ex -> handle(ex) { chat(ex) } }
        server.start()
    }

    private fun handle(ex: HttpExchange, body: () -> Pair<Int, JSONObject>) {
        val (code, json) = try {
            body()
        } catch (e: Exception) {
            400 to JSONObject().put("error", e.message ?: "bad_request")
        }
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun quotaJson(device: String): JSONObject {
        val spent = used[device]?.get() ?: 0
        val remaining = (dailyCredits - spent).coerceAtLeast(0)
        return JSONObject()
            .put("enabled", true)
            .put("model", "stub-model")
            .put("model_label", "Stand-in model")
            .put("daily_credits", dailyCredits)
            .put("used", spent)
            .put("remaining", remaining.toDouble())
            .put("disabled_reason", "")
    }

    private fun quota(ex: HttpExchange): Pair<Int, JSONObject> {
        require(ex.requestMethod == "GET") { "method" }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').mapNotNull {
            val kv = it.split('=', limit = 2)
            if (kv.size == 2) kv[0] to URLDecoder.decode(kv[1], "UTF-8") else null
        }.toMap()
        val device = query["device_id"]?.takeIf { it.isNotBlank() } ?: return 400 to JSONObject().put("error", "device_id")
        return 200 to quotaJson(device)
    }

    private fun chat(ex: HttpExchange): Pair<Int, JSONObject> {
        require(ex.requestMethod == "POST") { "method" }
        val request = JSONObject(ex.requestBody.bufferedReader(Charsets.UTF_8).use { it.readText() })
        val device = request.getString("device_id")
        val messages = request.getJSONArray("messages")
        lastModel = request.optString("model")
        val counter = used.getOrPut(device) { AtomicInteger() }
        if (counter.get() >= dailyCredits) return 429 to JSONObject().put("error", "quota_exhausted")
        var question = ""
        for (i in messages.length() - 1 downTo 0) {
            val m = messages.getJSONObject(i)
            if (m.getString("role") == "user") { question = m.getString("content"); break }
        }
        require(question.isNotBlank()) { "no question" }
        counter.incrementAndGet()
        chatRequests.incrementAndGet()
        return 200 to JSONObject().put("reply", answer(question, messages.length())).put("quota", quotaJson(device))
    }

    private fun answer(question: String, turns: Int): String {
        if (question.startsWith("Summarize this page.")) {
            val page = question.substringAfter("\n\n", "").trim()
            val sentences = page.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }.take(3)
            return "## Summary\n\n" + sentences.joinToString("\n") { "- $it" }
        }
        val words = question.trim().split(Regex("\\s+")).size
        return "**You asked** about _${question.lineSequence().first().take(80)}_ ($words words, turn $turns).\n\n" +
            "```text\n${question.take(200)}\n```\n"
    }

    override fun close() {
        server.stop(0)
    }
}

/** Runs the stand-in AI backend on 127.0.0.1 (port from the first argument, default 8787). */
fun main(args: Array<String>) {
    val server = AiStubServer(port = args.firstOrNull()?.toInt() ?: 8787)
    println("AI stand-in backend on ${server.baseUrl}")
}
