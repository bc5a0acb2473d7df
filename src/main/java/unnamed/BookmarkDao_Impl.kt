package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import com.renviro.app.data.BookmarkEntity

/** Room-style implementation of [BookmarkDao] over the `bookmarks` table. */
class BookmarkDao_Impl(
    @JvmField val db: RoomDatabase,
) : BookmarkDao {
    override suspend fun getAll(): List<BookmarkEntity> = performSuspending(db, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM bookmarks ORDER BY createdAt DESC")
        try {
            val urlColumn = getColumnIndexOrThrow(statement, "url")
            val titleColumn = getColumnIndexOrThrow(statement, "title")
            val createdAtColumn = getColumnIndexOrThrow(statement, "createdAt")
            val list = ArrayList<BookmarkEntity>()
            while (statement.step()) {
                list.add(
                    BookmarkEntity(
                        statement.getText(urlColumn),
                        statement.getText(titleColumn),
                        statement.getLong(createdAtColumn),
                    )
                )
            }
            list
        } finally {
            statement.close()
        }
    }
}
