package unnamed

import android.content.Context
import java.net.HttpURLConnection
import java.net.URI
import org.json.JSONObject

/**
 * Reads the app switches the backend sets (`GET {node}/api/v1/settings` → `{ok, data:{musicEnabled}}`;
 * the path is the local stand-in's own). Nodes come from ClickSources.buildUrls (prefs `api_zones`).
 */
object AdminSettingsClient {
    class Settings(@JvmField val musicEnabled: Boolean)

    /** Blocking; the first node that answers ok wins. Null when none does. */
    @JvmStatic
    fun fetchSettings(context: Context): Settings? {
        for (base in ClickSources.buildUrls()) {
            val text = get("$base/api/v1/settings", context) ?: continue
            val root = runCatching { JSONObject(text) }.getOrNull() ?: continue
            if (!root.optBoolean("ok", false)) continue
            val data = root.optJSONObject("data") ?: continue
            return Settings(data.optBoolean("musicEnabled", true))
        }
        return null
    }

    private fun get(url: String, context: Context): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = URI.create(url).toURL().openConnection() as HttpURLConnection
            conn.connectTimeout = 8_000
            conn.readTimeout = 15_000
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Accept-Language", LanguageHelper.acceptLanguage(context))
            if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else null
        } catch (e: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }
}
