package unnamed

import android.app.Application
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** A filter list to keep up to date (an id of RuleSources.sources). */
data class Filter(
    val id: String,
    val enabled: Boolean = true,
    val isBuiltin: Boolean = false,
)

/** A filter list as the stored choice of lists names it. */
data class BlockListEntry(val id: String, val enabled: Boolean)

/** The user's choice of filter lists (prefs "adblock_sources" disabled_ids). */
class BlockLists(val filters: List<BlockListEntry>) {
    companion object {
        /** Every list of RuleSources, those not disabled by the user enabled. */
        @JvmStatic
        fun read(context: Context): BlockLists {
            val disabled = context.getSharedPreferences(RuleSources.PREFS, Context.MODE_PRIVATE)
                .getStringSet("disabled_ids", emptySet()) ?: emptySet()
            return BlockLists(RuleSources.sources.map { BlockListEntry(it.id, it.id !in disabled) })
        }

        /** Every list of RuleSources enabled, as the app ships them. */
        @JvmStatic
        fun bundled(): BlockLists = BlockLists(RuleSources.sources.map { BlockListEntry(it.id, true) })
    }
}

fun BlockListEntry.toFilter() = Filter(id, enabled)

/** Both lists, the first one's entry kept where an id stands in both. */
fun mergeFilters(first: List<Filter>, second: List<Filter>): List<Filter> = (first + second).distinctBy { it.id }

object FilterUpdater {
    /** A rules file of the user's own; while it exists it replaces the downloaded lists. */
    @JvmStatic
    fun getIkunFile(context: Context): File = File(File(context.filesDir, "adblock"), "ikun_rules.txt")

    /** Refreshes the enabled lists among filters (trigger: "auto" or "manual", for the log). */
    suspend fun runUpdate(context: Context, filters: List<Filter>, trigger: String): RuleLoadResult =
        withContext(Dispatchers.IO) {
            val ids = filters.filter { it.enabled }.map { it.id }.toSet()
            val result = AdBlockRules.refreshSources(context.applicationContext as Application, ids)
            android.util.Log.i("AdBlock", "filter update ($trigger): $result")
            result
        }
}
