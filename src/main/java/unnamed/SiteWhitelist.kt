package unnamed

import java.util.Locale

/** The sites on which ad blocking is off (SiteSettings.adBlockWhitelist). */
object SiteWhitelist {
    /**
     * The whitelist without the entries that let host through: its own entry and those of the
     * sites it belongs to ("example.com" goes when host is "news.example.com").
     */
    @JvmStatic
    fun remove(host: String, whitelist: Set<String>): Set<String> {
        val h = host.trim().lowercase(Locale.ROOT)
        return whitelist.filterNot { DomainMatcher.matches(h, setOf(it)) }.toSet()
    }
}
