/*
 * Keeps one small JSON object per normalized host in private SharedPreferences. get parses it into
 * a SiteOverride; update and setTextZoom read the current entry, change one field and hand it to
 * save, which rewrites the whole object.
 */
package unnamed

import android.content.Context
import org.json.JSONObject
import java.util.Locale

/**
 * Per-site settings (desktop mode, images, JavaScript, text zoom), keyed by host (lower case,
 * without "www."), in the "site_settings" preferences. A site without an entry follows the
 * global settings.
 */
object SiteSettingsStore {
    private const val PREFS = "site_settings"

    private fun key(host: String?): String? =
        host?.trim()?.lowercase(Locale.ROOT)?.removePrefix("www.")?.trimEnd('.')?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun get(context: Context, host: String?): SiteOverride? {
        val key = key(host) ?: return null
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null) ?: return null
        // Unparseable JSON counts as no entry, so the next update starts from an empty
        // SiteOverride and overwrites it.
        val obj = runCatching { JSONObject(json) }.getOrNull() ?: return null
        fun bool(name: String) = if (obj.has(name)) obj.optBoolean(name) else null
        return SiteOverride(
            textZoom = if (obj.has("textZoom")) obj.optInt("textZoom") else null,
            desktopMode = bool("desktopMode"),
            javaScriptEnabled = bool("javaScriptEnabled"),
            loadImages = bool("loadImages"),
        )
    }

    @JvmStatic
    fun update(context: Context, host: String?, toggle: SiteToggle) {
        val key = key(host) ?: return
        val current = get(context, key) ?: SiteOverride()
        // Kinds 1 and 2 pick their own field; every other kind, 3 included, sets JavaScript.
        val next = when (toggle.kind) {
            1 -> current.copy(desktopMode = toggle.value)
            2 -> current.copy(loadImages = toggle.value)
            else -> current.copy(javaScriptEnabled = toggle.value)
        }
        save(context, key, next)
    }

    /** Stores the site's own text zoom (percent). */
    @JvmStatic
    fun setTextZoom(context: Context, host: String?, zoom: Int) {
        val key = key(host) ?: return
        save(context, key, (get(context, key) ?: SiteOverride()).copy(textZoom = zoom))
    }

    private fun save(context: Context, key: String, next: SiteOverride) {
        val obj = JSONObject()
        // Null fields are left out, so get reads them back as null and the site keeps following
        // the global setting for them.
        next.textZoom?.let { obj.put("textZoom", it) }
        next.desktopMode?.let { obj.put("desktopMode", it) }
        next.javaScriptEnabled?.let { obj.put("javaScriptEnabled", it) }
        next.loadImages?.let { obj.put("loadImages", it) }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, obj.toString()).apply()
    }
}
