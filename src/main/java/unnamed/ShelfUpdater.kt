package unnamed

import android.content.Context
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The saved home grid: `filesDir/home_shortcuts/sites.json`, a JSON array of the user's
 * [ShortcutItem]s in grid order.
 */
object ShelfUpdater {
    private val mutex = Mutex()

    private fun file(context: Context) = File(File(context.applicationContext.filesDir, "home_shortcuts"), "sites.json")

    /** The saved grid; null when none was ever saved or the file can't be read. */
    suspend fun loadItems(context: Context): List<ShortcutItem>? = withContext(Dispatchers.IO) {
        mutex.withLock {
            val target = file(context)
            if (!target.isFile) return@withLock null
            runCatching {
                val array = JSONArray(target.readText(StandardCharsets.UTF_8))
                (0 until array.length()).mapNotNull { i ->
                    val o = array.optJSONObject(i) ?: return@mapNotNull null
                    val url = o.optString("url", "")
                    if (url.isBlank()) return@mapNotNull null
                    ShortcutItem(
                        id = o.optString("id", "").ifBlank { titleFor(url) },
                        title = o.optString("title", ""),
                        url = url,
                        iconUrl = o.optString("icon", "").ifBlank { null },
                        timestamp = if (o.has("timestamp")) o.optLong("timestamp") else null,
                        category = o.optString("category", "user"),
                        pinned = o.optBoolean("pinned", false),
                    )
                }
            }.getOrNull()
        }
    }

    /** Saves the [ShortcutItem]s of [items] as the grid, in the background of [scope]. */
    fun update(scope: CoroutineScope, context: Context, items: List<*>): Job {
        val appContext = context.applicationContext
        val sites = items.filterIsInstance<ShortcutItem>()
        return scope.launch(Dispatchers.IO) {
            mutex.withLock { save(appContext, sites) }
        }
    }

    private fun save(context: Context, sites: List<ShortcutItem>) {
        val array = JSONArray()
        for (site in sites) {
            array.put(
                JSONObject()
                    .put("id", site.id)
                    .put("title", site.title)
                    .put("url", site.url)
                    .put("icon", site.iconUrl ?: "")
                    .put("category", site.category)
                    .put("pinned", site.pinned)
                    .apply { site.timestamp?.let { put("timestamp", it) } }
            )
        }
        val target = file(context)
        target.parentFile?.mkdirs()
        // Written to a temporary file first, then moved over the grid.
        val tmp = File(target.parentFile, "sites.json.${UUID.randomUUID()}.tmp")
        try {
            tmp.writeText(array.toString(), StandardCharsets.UTF_8)
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
            }
        } finally {
            if (tmp.exists()) tmp.delete()
        }
    }

    /** The id of a site known only by its url: the same for every spelling of one url key. */
    fun titleFor(url: String): String =
        UUID.nameUUIDFromBytes(HomeSiteUtils.normalizeKey(url).toByteArray(StandardCharsets.UTF_8)).toString()
}
