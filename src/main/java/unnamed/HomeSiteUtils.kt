package unnamed

import java.net.URI
import java.util.Locale

/** Keys that tell whether a page is already on the home grid. */
object HomeSiteUtils {
    /** The normalized ids, url keys and hosts of [items]; empty keys and hosts are left out. */
    @JvmStatic
    fun buildIndex(items: List<ShortcutItem>): HomeSiteIndex {
        val ids = items.mapNotNull { KeyNormalizer.normalize(it.id) }.toSet()
        val keys = items.map { normalizeKey(it.url) }.filter { it.isNotEmpty() }.toSet()
        val hosts = items.map { hostOf(it.url) }.filter { it.isNotEmpty() }.toSet()
        return HomeSiteIndex(ids, keys, hosts)
    }

    /** The url without scheme and trailing slashes, lowercased: "https://A.com/x/" gives "a.com/x"; "" for null. */
    @JvmStatic
    fun normalizeKey(url: String?): String =
        (url ?: "").trim().replaceFirst(Regex("^[A-Za-z][A-Za-z0-9+.-]*://"), "").trimEnd('/').lowercase(Locale.ROOT)

    /** The url's host, lowercased and without a leading "www."; "" when it has none. */
    @JvmStatic
    fun hostOf(url: String?): String {
        val host = runCatching { URI((url ?: "").trim()).host }.getOrNull() ?: return ""
        return host.lowercase(Locale.ROOT).removePrefix("www.")
    }
}
