/*
 * Keeps a JSON catalog of hidden shortcuts in app-private files, keyed four ways: normalized
 * UUIDs, positive server ids, URL host keys and loose URL keys. Reads parse leniently and fall
 * back to a default catalog. Writes build a fresh JSON object and move it into place through a
 * temporary file. The suspend entry points hold one shared mutex around each load-modify-save, so
 * concurrent hides in this process do not drop each other's entries.
 */
package unnamed

import android.content.Context
import com.renviro.app.ui.MoreSitesActivity
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object HiddenCatalogStore {
    /**
     * Guards only the suspend functions; calling loadCatalog or saveCatalog directly bypasses it.
     */
    val mutex = Mutex()
    /**
     * Trims entries, skips blank ones and drops duplicates, so [" a ", "a", " "] yields {"a"}.
     */
    fun parseTrimmedStrings(array: JSONArray): Set<String> {
        val out = buildSet {
            for (i in 0 until array.length()) {
                val raw = array.optString(i, "").trim()
                if (raw.isNotEmpty()) add(raw)
            }
        }
        return out
    }

    fun loadCatalog(context: Context): HiddenCatalog {
        val file = File(File(context.filesDir, "home_shortcuts"), "hidden_catalog.json")
        // A missing file, or a directory at that path, yields the default catalog.
        if (!file.isFile) return HiddenCatalog()
        // Any read or parse failure returns the default catalog, and a missing array counts as
        // empty.
        return runCatching {
            val json = JSONObject(file.readText(StandardCharsets.UTF_8))
            val serverIdsArr = json.optJSONArray("server_ids") ?: JSONArray()
            val urlKeysArr = json.optJSONArray("url_keys") ?: JSONArray()
            val looseKeysArr = json.optJSONArray("loose_keys") ?: JSONArray()
            val uuidsArr = json.optJSONArray("uuids") ?: JSONArray()
            val uuidsList = buildSet {
                for (i in 0 until uuidsArr.length()) {
                    // Entries that normalize maps to null are dropped.
                    KeyNormalizer.normalize(uuidsArr.optString(i, ""))?.let { add(it) }
                }
            }
            val serverIds = buildSet {
                for (i in 0 until serverIdsArr.length()) {
                    // Non-numeric values read as 0, so only ids above zero are kept.
                    val value = serverIdsArr.optLong(i, 0L)
                    if (value > 0L) add(value)
                }
            }
            val urlKeys = parseTrimmedStrings(urlKeysArr)
            val looseKeys = parseTrimmedStrings(looseKeysArr)
            HiddenCatalog(uuidsList, serverIds, urlKeys, looseKeys)
        }.getOrDefault(HiddenCatalog())
    }

    fun saveCatalog(context: Context, catalog: HiddenCatalog) {
        val dir = File(context.filesDir, "home_shortcuts")
        if (!dir.exists()) dir.mkdirs()
        val json = JSONObject()
            .put("uuids", JSONArray(catalog.uuids.toList()))
            .put("server_ids", JSONArray(catalog.serverIds.toList()))
            .put("url_keys", JSONArray(catalog.urlKeys.toList()))
            .put("loose_keys", JSONArray(catalog.looseKeys.toList()))
        val target = File(File(context.filesDir, "home_shortcuts"), "hidden_catalog.json")
        // Write to a temporary file first, then move it over the catalog.
        val tmp = File(dir, "hidden_catalog.json.${UUID.randomUUID()}.tmp")
        try {
            tmp.writeText(json.toString(), StandardCharsets.UTF_8)
            // If the rename fails, the content is copied over the target instead, which is not
            // atomic.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }
        } finally {
            // Removes the temp file if the write, rename or copy threw.
            if (tmp.exists()) tmp.delete()
        }
    }

    /**
     * Adds each key that is present and valid. A null uuid, a serverId of 0 or less, or an empty
     * host or loose key adds nothing to that field.
     */
    suspend fun updateCatalog(context: Context, uuid: String?, serverId: Long?, url: String?) = mutex.withLock {
        val appContext = context.applicationContext
        val current = loadCatalog(appContext)
        val uuidKey = KeyNormalizer.normalize(uuid)
        val serverKey = serverId?.takeIf { it > 0L }
        val urlKey = HomeSiteUtils.hostOf(url)
        val looseKey = HomeSiteUtils.normalizeKey(url)
        val updated = HiddenCatalog(
            uuids = (uuidKey?.let { setOf(it) } ?: emptySet()).union(current.uuids),
            serverIds = (serverKey?.let { listOf(it) } ?: emptyList()).union(current.serverIds),
            urlKeys = (urlKey.takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: emptyList()).union(current.urlKeys),
            looseKeys = (looseKey.takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: emptyList()).union(current.looseKeys)
        )
        saveCatalog(appContext, updated)
    }

    /**
     * Reads under the mutex so the result never falls between another call's load and save.
     */
    suspend fun loadCatalogForSites(activity: MoreSitesActivity): HiddenCatalog = mutex.withLock {
        val appContext = activity.applicationContext
        loadCatalog(appContext)
    }

    /**
     * Computes the same keys as updateCatalog. For example, with serverId 42 and a null uuid, 42
     * joins serverIds and uuids stays unchanged.
     */
    suspend fun hideShortcut(context: Context, uuid: String?, serverId: Long?, url: String?) = mutex.withLock {
        val appContext = context.applicationContext
        val current = loadCatalog(appContext)
        val uuidKey = KeyNormalizer.normalize(uuid)
        val serverKey = serverId?.takeIf { it > 0L }
        val urlKey = HomeSiteUtils.hostOf(url)
        val looseKey = HomeSiteUtils.normalizeKey(url)
        val updated = HiddenCatalog(
            uuids = if (uuidKey != null) current.uuids + uuidKey else current.uuids,
            serverIds = if (serverKey != null) current.serverIds + serverKey else current.serverIds,
            urlKeys = if (urlKey.isNotEmpty()) current.urlKeys + urlKey else current.urlKeys,
            looseKeys = if (looseKey.isNotEmpty()) current.looseKeys + looseKey else current.looseKeys
        )
        saveCatalog(appContext, updated)
    }
}
