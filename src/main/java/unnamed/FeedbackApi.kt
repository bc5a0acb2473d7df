package unnamed

import android.net.Uri
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The backend's feedback endpoints (`/api/v1/feedback/...`), tried on each backend node in turn
 * (ClickSources.buildUrls; the setting `api_zones` / `base_urls` points them at a local server).
 */
object FeedbackApi {
    private const val TIMEOUT_MS = 15_000

    /**
     * Sends one JSON request and returns the JSON answer. A node that cannot be reached passes the
     * request on to the next; an answer other than 2xx ends it with FeedbackApiException.
     */
    fun request(method: String, path: String, body: JSONObject?): JSONObject {
        var lastError: IOException? = null
        for (base in ClickSources.buildUrls()) {
            val connection = URL(base + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("Accept", "application/json")
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val code = connection.responseCode
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                val json = if (code in 200..299 && text.isNotBlank()) JSONObject(text) else runCatching { JSONObject(text) }.getOrDefault(JSONObject())
                if (code !in 200..299 || (json.has("ok") && !json.optBoolean("ok"))) {
                    val error = json.optString("error")
                    throw FeedbackApiException(code, if (error.isBlank()) "HTTP $code" else error)
                }
                // The backend wraps its answers as {"ok": true, "data": {...}}.
                return json.optJSONObject("data") ?: json
            } catch (e: IOException) {
                lastError = e
            } finally {
                connection.disconnect()
            }
        }
        throw lastError ?: IOException("no backend node")
    }

    fun parseThread(json: JSONObject): FeedbackThread {
        val items = json.optJSONArray("messages")
        val messages = ArrayList<FeedbackMessage>()
        if (items != null) {
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                messages.add(FeedbackMessage(item.optString("author"), item.optString("body"), item.optLong("created_at")))
            }
        }
        return FeedbackThread(json.optString("id"), json.optString("subject"), json.optString("status"), messages)
    }

    /** Adds the user's reply to a conversation; the answer is the conversation as it now stands. */
    fun reply(deviceId: String, threadId: String, body: String): FeedbackThread {
        val payload = JSONObject().put("device_id", deviceId).put("body", body)
        return parseThread(request("POST", "/api/v1/feedback/threads/" + Uri.encode(threadId) + "/replies", payload))
    }
}
