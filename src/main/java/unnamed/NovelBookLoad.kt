package unnamed

import android.app.Application
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfDao
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp

/** A shelf book as loaded for its detail page: the book and its chapter list. */
internal class NovelBookDetail(val book: Book, val chapters: List<BookChapter>)

internal val NovelReaderViewModel.app: Application get() = getApplication()

/**
 * Loads a shelf book's chapters (a local book from its file, any other from its source) and whether
 * it is on the shelf; the detail is null while the book's source is unknown.
 */
internal suspend fun NovelReaderViewModel.fetchBookDetail(shelf: NovelShelfEntity): Pair<NovelBookDetail?, Boolean> {
    val book = Book(
        bookUrl = shelf.bookUrl,
        tocUrl = shelf.tocUrl,
        origin = shelf.origin,
        originName = shelf.originName,
        name = shelf.name,
        author = shelf.author,
        intro = shelf.intro,
    )
    val inShelf = chapterCache.getShelfEntry(shelf.bookUrl, shelf.origin) != null
    val chapters = if (LocalBooks.isLocal(shelf.origin)) {
        LocalBooks.getChapterList(book)
    } else {
        val source = findSource(shelf.origin) ?: return null to inShelf
        NovelEngine.getChapterList(source, book)
    }
    return NovelBookDetail(book, chapters) to inShelf
}

/** The cache of the book open now (state.book): its saved chapter list and reading position. */
internal class OpenBookCache(private val vm: NovelReaderViewModel) {
    val db: NovelDatabase get() = vm.chapterCache.database

    fun loadChapters(): List<BookChapter> = vm.state.value.book?.let { BookHelp.loadToc(it) }.orEmpty()

    suspend fun loadProgress(): Float {
        val book = vm.state.value.book ?: return 0f
        return vm.loadShelfProgress(book, vm.state.value.chapterIndex)
    }
}

internal val NovelReaderViewModel.cacheManager: OpenBookCache get() = OpenBookCache(this)

/** Takes the book off the shelf (under every origin) when [inShelf] is false; putting it on is addToShelf. */
internal suspend fun NovelShelfDao.updateInShelf(bookUrl: String, inShelf: Boolean) {
    if (inShelf) return
    getAll().filter { it.bookUrl == bookUrl }.forEach { delete(it.bookUrl, it.origin) }
}
