package unnamed

/**
 * The browser's global settings as stored in the "browser_settings" DataStore (read through
 * SettingsRepository.settings); the per-site lookups copy it with a site's own values.
 */
data class SiteSettings(
    @JvmField val javaScriptEnabled: Boolean = true,
    @JvmField val blockPopups: Boolean = true,
    @JvmField val dohEnabled: Boolean = false,
    @JvmField val dohUrl: String = "",
    @JvmField val desktopMode: Boolean = false,
    @JvmField val blockedDomains: Set<String> = emptySet(),
    @JvmField val networkMode: String = NETWORK_MODE_AUTO,
    @JvmField val searchEngine: SearchEngine = SearchEngine.YANDEX,
    @JvmField val darkMode: DarkMode = DarkMode.FOLLOW_SYSTEM,
    @JvmField val adBlockEnabled: Boolean = true,
    @JvmField val adBlockWhitelist: Set<String> = emptySet(),
    @JvmField val loadImages: Boolean = true,
    @JvmField val textZoom: Int = 100,
) {
    companion object {
        const val NETWORK_MODE_AUTO = "auto"
        const val NETWORK_MODE_DOH = "doh"
    }
}

/** SettingsLoader and MainActivity name the same settings SettingsState. */
typealias SettingsState = SiteSettings
