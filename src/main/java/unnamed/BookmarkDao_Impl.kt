/*
 * Runs the bookmark queries over Room's `bookmarks` table as suspending calls. getAll reads
 * without a transaction, while insert, delete and clear each run as a write inside a transaction.
 * getAll hands its statement to an IndexedLambda and delete to a ResourceWrite built with the url.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renviro.app.data.BookmarkEntity

/** Room-style implementation of [BookmarkDao] over the `bookmarks` table. */
class BookmarkDao_Impl(
    @JvmField val db: RoomDatabase,
) : BookmarkDao {
    override suspend fun getAll(): List<BookmarkEntity> = performSuspending(db, true, false, IndexedLambda(12))

    /**
     * OR REPLACE overwrites a row that conflicts on a unique column instead of failing the insert.
     */
    @JvmField val insertAdapter: EntityInsertAdapter<BookmarkEntity> = object : EntityInsertAdapter<BookmarkEntity>() {
        override fun createQuery(): String = "INSERT OR REPLACE INTO `bookmarks` (`url`,`title`,`createdAt`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
            statement.bindText(1, entity.url)
            statement.bindText(2, entity.title)
            statement.bindLong(3, entity.createdAt)
        }
    }

    override suspend fun insert(bookmark: BookmarkEntity) = performSuspending(db, false, true) { connection ->
        insertAdapter.insert(connection, bookmark)
    }

    override suspend fun delete(url: String) = performSuspending(db, false, true, ResourceWrite(url, 1))

    override suspend fun clear() = performSuspending(db, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM bookmarks")
        try {
            statement.step()
            // Unit is the block's value, so clear returns Unit and not the Boolean from step().
            Unit
        } finally {
            statement.close()
        }
    }
}
