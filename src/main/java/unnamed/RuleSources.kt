package unnamed

import android.content.Context

/**
 * A filter list the ad blocker compiles: [id] names it (also its stored file), [fileName] is the
 * list's file name at its source, [defaultUrl] where it is fetched from unless the prefs
 * "adblock_sources" hold a "base_url" (then base_url + fileName, e.g. a local list server) or,
 * for the custom list, a "custom_url".
 */
sealed class RuleSource(
    @JvmField val id: String,
    @JvmField val fileName: String,
    @JvmField val defaultUrl: String?,
) {
    fun url(context: Context): String? {
        val prefs = context.getSharedPreferences(RuleSources.PREFS, Context.MODE_PRIVATE)
        if (this === CustomSourceNames) return prefs.getString("custom_url", null)?.trim()?.ifEmpty { null }
        val base = prefs.getString("base_url", null)?.trim()?.trimEnd('/')
        return if (base.isNullOrEmpty()) defaultUrl else "$base/$fileName"
    }
}

/** EasyList, also bundled in assets/easylist.txt. */
object EasyListAssets : RuleSource("easylist", "easylist.txt", "https://easylist.to/easylist/easylist.txt")

/** EasyPrivacy (trackers). */
object SourceNames : RuleSource("easyprivacy", "easyprivacy.txt", "https://easylist.to/easylist/easyprivacy.txt")

/** The Chinese supplement to EasyList. */
object SourceUrls : RuleSource("easylistchina", "easylistchina.txt", "https://easylist-downloads.adblockplus.org/easylistchina.txt")

/** A list the user names by URL (prefs "adblock_sources" custom_url); absent until set. */
object CustomSourceNames : RuleSource("custom", "custom.txt", null)

object RuleSources {
    const val PREFS = "adblock_sources"

    @JvmField
    val sources: List<RuleSource> = listOf(EasyListAssets, SourceNames, SourceUrls, CustomSourceNames)
}

/** The outcome of refreshing one list. */
sealed class LoadResult

/** New text was fetched and stored. */
class TextUpdated(@JvmField val text: String) : LoadResult()

/** Nothing new: the fetched text equals the stored one, or the list has no URL. */
object AbsentResult : LoadResult()

/** The fetch failed (network error, HTTP error status or an empty body). */
class FailedResult(@JvmField val error: String) : LoadResult()

/** The ids of the lists refreshed, by outcome. */
data class RuleLoadResult(
    @JvmField val updated: List<String>,
    @JvmField val unchanged: List<String>,
    @JvmField val failed: List<String>,
)

typealias AdblockUpdateResult = RuleLoadResult
