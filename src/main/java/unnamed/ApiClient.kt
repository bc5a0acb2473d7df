package unnamed

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

/**
 * Calls the backend's `/api/v1/...` endpoints on the nodes of [ClickSources], in turn, until one
 * answers `{"ok":true,...}`.
 */
object ApiClient {

    /** Loads the configured backend nodes. */
    fun init(context: Context) {
        ClickSources.applyZones(context.applicationContext)
    }

    /**
     * Sends [method] [path] (with the JSON [body], if any) and returns the answer's JSON object.
     * Throws IOException with the server's error, or the last failure, when no node answers.
     */
    fun request(context: Context, method: String, path: String, body: JSONObject?): JSONObject {
        val bases = ClickSources.buildUrls()
        if (bases.isEmpty()) throw IOException("no backend configured")
        var failure: IOException? = null
        for (base in bases) {
            val conn = URI.create(base + path).toURL().openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = 5000
                conn.readTimeout = 8000
                conn.requestMethod = method
                conn.setRequestProperty("Accept", "application/json")
                if (body != null) {
                    val bytes = body.toString().toByteArray(StandardCharsets.UTF_8)
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.setFixedLengthStreamingMode(bytes.size)
                    conn.outputStream.use { it.write(bytes) }
                }
                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() } ?: ""
                if (code !in 200..299) {
                    failure = IOException("HTTP $code")
                    continue
                }
                val root = JSONObject(text)
                if (!root.optBoolean("ok", false)) {
                    throw IOException(root.optString("error").ifBlank { "request failed" })
                }
                return root
            } catch (e: IOException) {
                failure = e
            } catch (e: org.json.JSONException) {
                failure = IOException(e.message, e)
            } finally {
                conn.disconnect()
            }
        }
        throw failure ?: IOException("request failed")
    }

    /** The sites of an answer `{"ok":true,"data":{"sites":[...]}}`. */
    fun parseSites(response: JSONObject): SiteCatalog {
        val array = response.optJSONObject("data")?.optJSONArray("sites") ?: JSONArray()
        return SiteCatalog(sitesOf(array))
    }

    /** The sites that ship with the app (assets/default_sites.json). */
    fun defaultSites(context: Context): SiteCatalog {
        val text = context.assets.open("default_sites.json").bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
        return SiteCatalog(sitesOf(JSONArray(text)))
    }

    /** Entries without a url are skipped; ids of 0 or less and blank icons/uuids count as absent. */
    fun sitesOf(array: JSONArray): List<SiteQuery> {
        val sites = ArrayList<SiteQuery>(array.length())
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val url = item.optString("url", "").trim()
            if (url.isEmpty()) continue
            sites.add(
                SiteQuery(
                    id = item.optLong("id", 0L).takeIf { it > 0 },
                    uuid = item.optString("uuid", "").trim().ifEmpty { null },
                    title = item.optString("title", "").trim(),
                    url = url,
                    icon = item.optString("icon", "").trim().ifEmpty { null },
                    ageGateEnabled = item.optBoolean("age_gate_enabled", false),
                )
            )
        }
        return sites
    }
}
