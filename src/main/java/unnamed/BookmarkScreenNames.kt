package unnamed

import android.content.Context
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import com.renviro.app.data.AppDatabase
import com.renviro.app.data.BookmarkEntity

/** Names the bookmark screen's files (BookmarksTask, DeleteBookmarkAction) call. */

/** A row of the bookmark list. */
typealias HistoryItem = BookmarkEntity

/** Room's read or write of a block on one connection of [db]. */
object SuspendingQuery {
    suspend fun <R> perform(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
        performSuspending(db, isReadOnly, inTransaction, block)
}

/** The database of the repository's DAO (`dao` is named in AiChatNames): every DAO of the repository works on the one AppDatabase. */
val ChatGptConversationDao.database: RoomDatabase get() = db

/** Empties the bookmark list ([read] plays no part in it). */
suspend fun DataRepository.clear(read: Boolean) = clearBookmarks()

/** Reads on one connection; kind 12: every bookmark, newest first. */
class IndexedLambda(private val kind: Int) : (SQLiteConnection) -> List<BookmarkEntity> {
    override fun invoke(connection: SQLiteConnection): List<BookmarkEntity> {
        val statement = connection.prepare("SELECT * FROM bookmarks ORDER BY createdAt DESC")
        try {
            val urlColumn = getColumnIndexOrThrow(statement, "url")
            val titleColumn = getColumnIndexOrThrow(statement, "title")
            val createdAtColumn = getColumnIndexOrThrow(statement, "createdAt")
            val list = ArrayList<BookmarkEntity>()
            while (statement.step()) {
                list.add(BookmarkEntity(statement.getText(urlColumn), statement.getText(titleColumn), statement.getLong(createdAtColumn)))
            }
            return list
        } finally {
            statement.close()
        }
    }
}

/** Clears a list of the app database as one transaction of the database of [context]. */
object BackPressGate {
    suspend fun clearAll(context: Context, clearer: suspend () -> Unit) = ContextRunner.execute(context, clearer)
}

/** Runs a database write as one transaction of the database of a context. */
class TransactionRunner {
    suspend fun runIn(context: Context, block: suspend () -> Unit) = ContextRunner.execute(context, block)

    companion object {
        @JvmField val DEFAULT = TransactionRunner()
    }
}

/** The delete of the bookmark of [url] from [repository] (kind 1), for TransactionRunner: resourceLoadCoroutine2Transaction. */
class ResourceLoadCoroutine2(
    private val repository: DataRepository,
    private val url: String,
    private val unused: Any?,
    private val kind: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        resourceLoadCoroutine2Transaction(repository, url)
    }
}

/** Writes on one connection; kind 1: deletes the bookmark of [key]. */
class ResourceWrite(private val key: String, private val kind: Int) : (SQLiteConnection) -> Unit {
    override fun invoke(connection: SQLiteConnection) {
        val statement = connection.prepare("DELETE FROM bookmarks WHERE url = ?")
        try {
            statement.bindText(1, key)
            statement.step()
        } finally {
            statement.close()
        }
    }
}

/** The bookmark of [key] in the app database of [context] (null: none). */
object ResourceLoader {
    suspend fun load(context: Context, key: String): BookmarkEntity? =
        AppDatabase.getInstance(context).bookmarkDao().getAll().firstOrNull { it.url == key }
}
