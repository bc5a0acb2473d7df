package unnamed

import android.content.Context
import com.renviro.app.data.AppDatabase
import com.renviro.app.data.BookmarkEntity
import com.renviro.app.data.HistoryEntity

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
}
