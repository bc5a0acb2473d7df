package unnamed

import android.content.Context
import com.renviro.app.data.AppDatabase
import com.renviro.app.data.AppSetting
import com.renviro.app.data.BookmarkEntity
import com.renviro.app.data.HistoryEntity
import com.renviro.app.data.TabEntity
import java.util.concurrent.atomic.AtomicLong

/** The screens' access to the app database: bookmarks and visited pages. */
class DataRepository(
    @JvmField val context: Context,
    @JvmField val database: AppDatabase,
) {
    val bookmarkDao: BookmarkDao
        get() = database.bookmarkDao()

    val historyDao: HistoryDao
        get() = database.historyDao()

    /** Saves [url] as a bookmark; bookmarking the same url again replaces the old one. */
    suspend fun addBookmark(url: String, title: String) {
        bookmarkDao.insert(BookmarkEntity(url, title, System.currentTimeMillis()))
    }

    suspend fun delete(item: BookmarkEntity) {
        bookmarkDao.delete(item.url)
    }

    suspend fun clearBookmarks() {
        bookmarkDao.clear()
    }

    /** Records a visit to [url] now; a blank [title] is stored as the url. */
    suspend fun addHistory(url: String, title: String?): Long {
        val resolvedTitle = if (title.isNullOrBlank()) url else title
        return historyDao.insert(url, resolvedTitle, System.currentTimeMillis())
    }

    suspend fun queryHistory(limit: Int): List<HistoryEntity> = historyDao.query(limit)

    suspend fun deleteHistory(id: Long) {
        historyDao.delete(id)
    }

    suspend fun clearHistory() {
        historyDao.clear()
    }

    /**
     * Writes the pending tab snapshot (through ListIndexCollector) to the tabs table. A save whose
     * generation is no longer the latest does nothing: the newer save writes.
     */
    suspend fun writePending(generation: Long) {
        if (generation != saveGeneration.get()) return
        val snapshot = pendingSnapshot ?: return
        ListIndexCollector(this, snapshot.tabs to snapshot.activeIndex)()
    }

    /** Writes the tabs of [list] to the tabs table, in tab-strip order, with the current [index]. */
    fun update(list: List<Any?>, index: Int) {
        database.tabDao().replaceAll(
            list.mapIndexed { order, tab -> (tab as TabState).let { TabEntity(it.id, it.url, it.title, order, it.ageGated) } }
        )
        database.settings().insert(AppSetting(KEY_ACTIVE_TAB, index.toString()))
    }

    /** The saved tabs in their saved order, and the saved current index (0 when none was saved). */
    suspend fun readTabs(): Pair<List<TabState>, Int> {
        val tabs = database.tabDao().getAll().map { entity ->
            TabState(entity.id, entity.url, entity.title).apply { ageGated = entity.isAgeGateAd }
        }
        val index = database.settings().getValue(KEY_ACTIVE_TAB)?.toIntOrNull() ?: 0
        return tabs to index
    }

    companion object {
        private const val KEY_ACTIVE_TAB = "tabs_active_index"

        /** Bumped by every save; only the save holding the latest value writes. */
        @JvmField
        val saveGeneration = AtomicLong()

        /** The latest tab snapshot waiting to be written. */
        @Volatile
        @JvmField
        var pendingSnapshot: TabSnapshot? = null
    }
}
