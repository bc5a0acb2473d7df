package unnamed

import android.content.Context
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfEntity

/** The novel shelf: books taken off it (MusicSearchCoroutine's removeFromShelf) and the shelf read again. */
class NovelShelfManager(context: Context) {
    val repository = Repository(NovelDatabase.getInstance(context))

    class Repository(private val database: NovelDatabase) {
        suspend fun removeBook(bookId: String, sourceId: String) = database.shelfDao().delete(bookId, sourceId)

        suspend fun loadShelf(): List<NovelShelfEntity> = database.shelfDao().getAll()
    }
}
