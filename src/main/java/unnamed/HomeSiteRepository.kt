package unnamed

import android.content.Context

/** The saved home grid (ShelfUpdater's sites.json) as the site editor reads it. */
object HomeSiteRepository {
    /** The saved sites, in grid order, as a list to edit; empty when none were saved. */
    suspend fun loadSites(context: Context): MutableList<ShortcutItem> =
        ShelfUpdater.loadItems(context).orEmpty().toMutableList()

    /**
     * Whether [site] is the site known by [id], [addedAt] and [url]: the same id, or the same
     * server timestamp, or the same url key.
     */
    fun isSameSite(site: ShortcutItem, id: String?, addedAt: Long?, url: String): Boolean {
        val key = KeyNormalizer.normalize(id)
        if (key != null && key == KeyNormalizer.normalize(site.id)) return true
        if (addedAt != null && addedAt == site.timestamp) return true
        val urlKey = HomeSiteUtils.normalizeKey(url)
        return urlKey.isNotEmpty() && urlKey == HomeSiteUtils.normalizeKey(site.url)
    }
}
