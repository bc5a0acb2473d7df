package unnamed

import android.net.Uri
import java.util.Locale

/**
 * The browser's URL rules: what counts as a blank/home or internal page, the site (host) of a URL,
 * and the omnibox decision between opening typed text as a URL and searching it.
 */
object AnalyticsState {
    private val schemePrefix = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:")
    private val opaqueSchemes = setOf("about", "javascript", "data", "file", "intent", "tel", "mailto", "market", "sms", "geo", "content")
    private val internalSchemes = setOf("about", "javascript", "data", "file", "chrome")
    private val ipv4 = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")
    private val label = Regex("^[a-zA-Z0-9\\p{L}]([a-zA-Z0-9\\p{L}-]*[a-zA-Z0-9\\p{L}])?$")

    /** A tab with no page yet: blank, or about:blank. */
    @JvmStatic
    fun isBlankPage(url: String?): Boolean = url.isNullOrBlank() || url.trim().equals("about:blank", ignoreCase = true)

    /** The home page is shown for a tab whose URL is blank. */
    @JvmStatic
    fun isHomeUrl(url: String?): Boolean = isBlankPage(url)

    /** A URL that only holds a tab's place until a real page has loaded. */
    @JvmStatic
    fun isPlaceholderUrl(url: String?): Boolean = isBlankPage(url)

    /** Blank or a browser-internal page (about:, javascript:, data:, file:) rather than a web page. */
    @JvmStatic
    fun isInternalUrl(url: String?): Boolean {
        if (isBlankPage(url)) return true
        val scheme = schemeOf(url!!.trim()) ?: return false
        return scheme in internalSchemes
    }

    /** The lower-case host of [url], or null when it has none. */
    @JvmStatic
    fun domainOf(url: String?): String? {
        if (url.isNullOrBlank()) return null
        return runCatching { Uri.parse(url.trim()).host }.getOrNull()?.lowercase(Locale.ROOT)?.takeIf { it.isNotBlank() }
    }

    /** The key per-site settings are stored under: the site's host. */
    @JvmStatic
    fun normalizeUrl(url: String?): String? = domainOf(url)

    /**
     * Whether typed [text] is opened as an address rather than searched: a known scheme, or a
     * single word that is localhost, an IPv4 address or a dotted host name (with optional port and
     * path).
     */
    @JvmStatic
    fun looksLikeUrl(text: String): Boolean {
        val t = text.trim()
        if (t.isEmpty()) return false
        val scheme = schemeOf(t)
        if (scheme != null && (t.startsWith("$scheme://", ignoreCase = true) || scheme in opaqueSchemes)) return true
        if (t.any { it.isWhitespace() }) return false
        val host = t.substringBefore('/').substringBefore('?').substringBefore('#').substringAfterLast('@')
        val port = host.substringAfter(':', "")
        if (port.isNotEmpty() && !port.all { it.isDigit() }) return false
        val name = host.substringBefore(':')
        if (name.equals("localhost", ignoreCase = true) || ipv4.matches(name)) return true
        val labels = name.split('.')
        if (labels.size < 2 || labels.any { !label.matches(it) }) return false
        val tld = labels.last()
        return tld.length >= 2 && tld.all { it.isLetter() }
    }

    /** The search URL pattern of [engine]; %s takes the encoded query. */
    @JvmStatic
    fun searchUrlTemplate(engine: SearchEngine): String = engine.searchUrl

    /**
     * What the omnibox opens for [input]: an address as typed (https:// added when it has no
     * scheme), about:blank for nothing, and otherwise a search with [engine].
     */
    @JvmStatic
    fun resolveInput(input: String, engine: SearchEngine): String {
        val t = input.trim()
        if (t.isEmpty()) return "about:blank"
        if (!looksLikeUrl(t)) return String.format(searchUrlTemplate(engine), Uri.encode(t))
        return if (schemeOf(t) != null && (t.contains("://") || schemeOf(t) in opaqueSchemes)) t else "https://$t"
    }

    private fun schemeOf(t: String): String? =
        schemePrefix.find(t)?.value?.dropLast(1)?.lowercase(Locale.ROOT)
}
