package unnamed

import android.app.Application
import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import kotlinx.coroutines.flow.first
import java.io.ByteArrayInputStream

/**
 * What the WebView client asks of the ad blocker: [intercept] answers a blocked request with an
 * empty response (and counts it), [cosmeticScript] gives the script that hides a page's elements.
 * [loadAtStartup] compiles the stored (or bundled) lists and the page and user rules.
 */
object AdBlockFilter {
    /** Bytes counted as saved per blocked request (its size is never downloaded). */
    const val ESTIMATED_BYTES = 20L * 1024

    @JvmStatic
    fun shouldBlockRequest(url: String?, pageUrl: String?): Boolean {
        if (url == null || !AdBlockRules.shouldBlock(pageUrl ?: url)) return false
        val global = AdBlockRules.globalRuleSlots.current.get() as NetworkRuleSet?
        val page = AdBlockRules.pageRuleSlots.current.get() as NetworkRuleSet?
        return global?.matches(url, pageUrl) == true || page?.matches(url, pageUrl) == true
    }

    @JvmStatic
    fun intercept(url: String?, pageUrl: String?): WebResourceResponse? {
        if (!shouldBlockRequest(url, pageUrl)) return null
        AdBlockStats.record(ESTIMATED_BYTES)
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
    }

    /** The style sheet hiding the elements of pageUrl, or "" when blocking is off there. */
    @JvmStatic
    fun cosmeticCss(pageUrl: String?): String {
        if (pageUrl == null || !AdBlockRules.shouldBlock(pageUrl)) return ""
        val host = Uri.parse(pageUrl).host
        val sets = listOf(AdBlockRules.globalCosmeticRules.get(), AdBlockRules.pageCosmeticRules.get())
        return sets.filterIsInstance<CosmeticRuleSet>().map { it.cssFor(host) }.filter { it.isNotEmpty() }.joinToString("\n")
    }

    /** JavaScript adding [cosmeticCss] as a style element, or null when nothing is hidden. */
    @JvmStatic
    fun cosmeticScript(pageUrl: String?): String? {
        val css = cosmeticCss(pageUrl)
        if (css.isEmpty()) return null
        val quoted = org.json.JSONObject.quote(css)
        return "(function(){var s=document.createElement('style');s.id='__adblock_css';" +
            "s.textContent=$quoted;(document.head||document.documentElement).appendChild(s);})();"
    }

    /**
     * The user's own rules, kept in prefs "adblock_sources" user_rules. They are compiled with the
     * bundled page rules; AdBlockRules' user-rules slot holds the remote block rules
     * (AnalyticsLifecycleCoroutine), so neither replaces the other.
     */
    @JvmStatic
    fun userRules(context: Context): String =
        context.getSharedPreferences(RuleSources.PREFS, Context.MODE_PRIVATE).getString("user_rules", "") ?: ""

    @JvmStatic
    fun saveUserRules(context: Context, text: String) {
        context.getSharedPreferences(RuleSources.PREFS, Context.MODE_PRIVATE).edit().putString("user_rules", text).apply()
        applyOwnRules(context.applicationContext as Application, text)
    }

    private fun applyOwnRules(app: Application, own: String) {
        synchronized(AdBlockRules.lock) {
            AdBlockRules.baseRules.set(AdBlockRules.joinRules(AdBlockRules.readPageRules(app), own))
            AdBlockRules.rebuildPageRules()
        }
    }

    /** Sets the blocking policy from the settings: on/off and the sites where it stays off. */
    suspend fun applyPolicy(context: Context) {
        val settings = SettingsRepository(context).settings.first()
        AdBlockRules.setBlockPolicy(BlockPolicy(settings.adBlockEnabled, settings.adBlockWhitelist))
    }

    @JvmStatic
    fun loadAtStartup(app: Application) {
        val easyList = RuleFileLoader.readStored(app, EasyListAssets)
            ?: runCatching { app.assets.open("easylist.txt").bufferedReader().use { it.readText() } }.getOrNull()
        val others = listOf(SourceNames, SourceUrls, CustomSourceNames).map { RuleFileLoader.readStored(app, it) }
        AdBlockRules.loadGlobalRules(AdBlockRules.joinRules(easyList, *others.toTypedArray()), "startup")
        applyOwnRules(app, userRules(app))
    }
}
