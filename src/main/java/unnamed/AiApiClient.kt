package unnamed

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Client of the AI backend (`/api/v1/ai/...`). Its base URL is the setting `base_url` in the
 * `ai_api` preferences; without one every request fails.
 */
object AiApiClient {
    const val PREFS = "ai_api"
    const val KEY_BASE_URL = "base_url"

    /** The application context the setting is read from (set by [init]). */
    @JvmField
    val STATE = AtomicReference<Context?>(null)

    @JvmStatic
    fun init(context: Context) {
        STATE.compareAndSet(null, context.applicationContext)
    }

    @JvmStatic
    fun baseUrl(): String {
        val context = STATE.get() ?: throw IOException("AI service not configured")
        val url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null)
        if (url.isNullOrBlank()) throw IOException("AI service not configured")
        return url.trimEnd('/')
    }

    /** Sends [body] (if any) as JSON and returns the JSON answer; a status other than 2xx throws. */
    @JvmStatic
    fun request(method: String, path: String, body: JSONObject?): JSONObject {
        val conn = URL(baseUrl() + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 15000
            conn.readTimeout = 60000
            conn.setRequestProperty("Accept", "application/json")
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            val json = if (text.isBlank()) JSONObject() else try {
                JSONObject(text)
            } catch (e: JSONException) {
                if (code in 200..299) throw e
                JSONObject()
            }
            if (code !in 200..299) throw IOException("HTTP $code ${json.optString("error")}".trim())
            return json
        } finally {
            conn.disconnect()
        }
    }

    /** Asks the model: the conversation so far goes out, the answer's text comes back. */
    @JvmStatic
    fun chat(deviceId: String, model: String, messages: List<ChatMessage>): String {
        val list = JSONArray()
        for (m in messages) {
            if (!m.isError) list.put(JSONObject().put("role", m.role).put("content", m.content))
        }
        val body = JSONObject().put("device_id", deviceId).put("model", model).put("messages", list)
        return request("POST", "/api/v1/ai/chat", body).getString("reply")
    }
}
