package unnamed

import com.renviro.app.data.BookmarkEntity

/** The app database's `bookmarks` table. */
interface BookmarkDao {
    /** Every bookmark, newest first. */
    suspend fun getAll(): List<BookmarkEntity>
}
