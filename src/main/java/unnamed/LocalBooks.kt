package unnamed

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp

/** Imported TXT/EPUB books: origin "local", chapters and text kept in the chapter cache. */
object LocalBooks {
    const val ORIGIN = "local"

    fun isLocal(origin: String): Boolean = origin == ORIGIN

    fun getChapterList(book: Book): List<BookChapter> = BookHelp.loadToc(book).orEmpty()

    fun getContent(book: Book, chapter: BookChapter): String? = BookHelp.getContent(book, chapter)
}
