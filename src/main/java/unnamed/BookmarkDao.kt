package unnamed

import com.renviro.app.data.BookmarkEntity

/** The app database's `bookmarks` table. */
interface BookmarkDao {
    /** Every bookmark, newest first. */
    suspend fun getAll(): List<BookmarkEntity>

    /** Saves [bookmark]; a bookmark with the same url is replaced. */
    suspend fun insert(bookmark: BookmarkEntity)

    /** Deletes the bookmark of [url]. */
    suspend fun delete(url: String)

    /** Deletes every bookmark. */
    suspend fun clear()
}
