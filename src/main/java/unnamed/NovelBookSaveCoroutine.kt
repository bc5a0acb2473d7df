/*
 * Awaits the book lookup-or-insert in the novel database before saving progress, and discards the
 * book value that call returns.
 */
package unnamed

import com.renviro.app.data.novel.NovelDatabase
import io.legado.app.data.entities.Book

/** Stores the book entry, then saves the reading progress. */
suspend fun novelBookSave(
    cache: NovelCache,
    bookUrl: String,
    origin: String,
    book: Book,
    chapterIndex: Int,
    chapterTitle: String,
    progress: Float,
) {
    val db = cache.database as NovelDatabase
    val dao = db.novelDao()
    dao.getOrInsertBook(bookUrl, origin)
    cache.saveProgress(book, chapterIndex, chapterTitle, progress)
}
