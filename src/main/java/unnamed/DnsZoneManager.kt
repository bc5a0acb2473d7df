package unnamed

import android.content.Context

/**
 * The backend's base URLs (the nodes that serve `/api/v1/...`). They come from the setting
 * `base_urls` of the preferences `api_zones` (comma- or newline-separated), which [applyZones]
 * reads; until then, and when it is empty, there is no node.
 */
object DnsZoneManager {
    const val PREFS = "api_zones"
    const val KEY_BASE_URLS = "base_urls"

    @Volatile
    private var baseUrls: List<String> = emptyList()

    /** Reads the configured base URLs; blank entries are dropped and trailing slashes removed. */
    @JvmStatic
    fun applyZones(context: Context) {
        val raw = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_BASE_URLS, "") ?: ""
        baseUrls = raw.split(',', '\n')
            .map { it.trim().trimEnd('/') }
            .filter { it.isNotEmpty() }
            .distinct()
    }

    /** The base URLs to try, in order; a fresh list the caller may change. */
    @JvmStatic
    fun buildUrls(): ArrayList<String> = ArrayList(baseUrls)
}
