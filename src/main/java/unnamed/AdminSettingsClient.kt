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
        val locale = LocaleResolver.resolve(context)
        for (base in ClickSources.buildUrls()) {
            val text = RemoteIppClient.fetchJson(context, "$base/api/v1/settings", locale) ?: continue
            val root = runCatching { JSONObject(text) }.getOrNull() ?: continue
            if (!root.optBoolean("ok", false)) continue
            val data = root.optJSONObject("data") ?: continue
            return Settings(data.optBoolean("musicEnabled", true))
        }
        return null
    }
}
