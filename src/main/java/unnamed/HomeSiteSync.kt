package unnamed

import android.content.Context
import kotlinx.coroutines.sync.withLock

/**
 * A site the user adds or edits by hand is shown again: its id, url key and loose key leave the
 * hidden catalog that hiding a home shortcut wrote (HiddenCatalogStore). [addedAt], the site's
 * timestamp, is no key of that catalog.
 */
object HomeSiteSync {
    suspend fun sync(context: Context, id: String?, addedAt: Long?, url: String) = HiddenCatalogStore.mutex.withLock {
        val appContext = context.applicationContext
        val current = HiddenCatalogStore.loadCatalog(appContext)
        val updated = current.copy(
            uuids = current.uuids - setOfNotNull(KeyNormalizer.normalize(id)),
            urlKeys = current.urlKeys - HomeSiteUtils.hostOf(url),
            looseKeys = current.looseKeys - HomeSiteUtils.normalizeKey(url),
        )
        if (updated != current) HiddenCatalogStore.saveCatalog(appContext, updated)
    }
}
