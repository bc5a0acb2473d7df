package unnamed

import com.renviro.app.data.novel.NovelShelfEntity
import io.legado.app.data.entities.Book

/** Replaces a shelf row by the same book on its new source, at the matched chapter and progress. */
class NovelShelfUpdateCoroutine(
    private val cache: NovelCache,
    private val entity: NovelShelfEntity,
    private val book: Book,
    private val chapterIndex: Int,
    private val chapterTitle: String,
    private val progress: Float,
) : suspend () -> Unit {
    override suspend fun invoke() {
        cache.removeFromShelf(entity.bookUrl, entity.origin)
        cache.addToShelf(book, chapterIndex, chapterTitle, progress)
        cache.saveProgress(book, chapterIndex, chapterTitle, progress)
    }
}
