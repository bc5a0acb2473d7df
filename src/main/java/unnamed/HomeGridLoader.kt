package unnamed

import com.renviro.app.MainActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home grid at start (MainActivity.startAdLoad hands it the official sites of loadTopSites):
 * the saved shortcuts with the official sites' details merged in, or the bookmarks while nothing
 * was saved (mergeBookmarks), then the official sites not among them; 30 at most, without the
 * sites the user hid (hidden_catalog.json).
 */
object HomeGridLoader {
    suspend fun show(activity: MainActivity, official: List<SiteItem>) {
        // A site from the server keeps the server's id (click reports carry it as site_id).
        val officialItems = official.map { ShortcutItem(it.id?.toString() ?: it.uuid, it.title, it.url, it.icon, null, it.assetTag, false) }
        val hidden = HiddenCatalogStore.loadCatalog(activity)
        val saved = activity.mergeBookmarks(officialItems)
        val index = HomeSiteUtils.buildIndex(saved)
        // The official sites not saved already follow the saved ones (or the bookmarks).
        val added = officialItems.filterNot { KeyNormalizer.normalize(it.id) in index.ids || HomeSiteUtils.normalizeKey(it.url) in index.keys }
        val items = (saved + added).filterNot { isHidden(hidden, it) }.take(30)
        withContext(Dispatchers.Main) {
            val adapter = activity.adapter
            // A grid in edit mode keeps what the user is arranging.
            if (adapter?.compact == true) return@withContext
            activity.fallbackList = items
            adapter?.items = items
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * A site is hidden by its id (uuid or server id); the same page added again later (a new id)
     * shows.
     */
    fun isHidden(catalog: HiddenCatalog, item: ShortcutItem): Boolean {
        val id = KeyNormalizer.normalize(item.id)
        return (id != null && id in catalog.uuids) || item.id.toLongOrNull()?.let { it in catalog.serverIds } == true
    }

    /** A site removed from the grid in edit mode (its undo not taken) is hidden from then on. */
    @JvmStatic
    fun hide(activity: MainActivity, item: ShortcutItem) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            HiddenCatalogStore.hideShortcut(activity, item.id, item.id.toLongOrNull(), item.url)
        }
    }
}
