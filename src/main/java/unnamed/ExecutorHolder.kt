package unnamed

import android.content.Context
import com.renviro.app.data.novel.NovelDatabase
import io.legado.app.data.entities.Book
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.CachedBookIndex
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The novel reader's settings (font size, line spacing, page-turn mode, theme), kept in prefs. */
class ExecutorHolder(val context: Context) {
    private val prefs = context.getSharedPreferences("novel_reader", Context.MODE_PRIVATE)

    /** The font size now and after every change. */
    fun fontSize(): Flow<Int> = callbackFlow {
        trySend(prefs.getInt(KEY_FONT_SIZE, 18))
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
            if (key == KEY_FONT_SIZE) trySend(p.getInt(KEY_FONT_SIZE, 18))
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun setFontSize(size: Int) {
        prefs.edit().putInt(KEY_FONT_SIZE, size).apply()
    }

    fun saveReaderSettings(state: NovelState) {
        prefs.edit()
            .putInt(KEY_FONT_SIZE, state.fontSize)
            .putFloat("line_spacing", state.lineSpacing)
            .putString("orientation", state.orientation.name)
            .putString("theme", state.theme.name)
            .putFloat("font_scale", state.fontScale)
            .apply()
    }

    /** Where the reader is: in the history, and on the shelf when the book is there. */
    suspend fun saveProgress(book: Book, chapterIndex: Int, chapterTitle: String, progress: Float) =
        NovelCache(context, NovelDatabase.getInstance(context)).saveProgress(book, chapterIndex, chapterTitle, progress)

    /** The book's entry in the chapter cache, if any of its chapters is cached. */
    fun findCachedBook(bookUrl: String, origin: String): CachedBookIndex? =
        BookHelp.listCachedBooks().firstOrNull { it.bookUrl == bookUrl && it.origin == origin }

    /** A chapter of a cached book was read: the book moves to the top of the cache list (its book.json is written anew). */
    @Suppress("UNUSED_PARAMETER")
    fun saveCachedChapter(book: Book, chapterIndex: Int, chapterTitle: String, progress: Float) = BookHelp.saveBookMeta(book)

    /** The past novel searches, newest first. */
    fun searchHistory(): List<String> =
        prefs.getString(KEY_SEARCH_HISTORY, null)?.split('\n')?.filter { it.isNotEmpty() }.orEmpty()

    /** Puts [query] first in the search history (once, at most 20 kept) and returns the list. */
    fun addSearch(query: String): List<String> {
        val list = (listOf(query) + searchHistory().filter { it != query }).take(20)
        prefs.edit().putString(KEY_SEARCH_HISTORY, list.joinToString("\n")).apply()
        return list
    }

    private companion object {
        const val KEY_FONT_SIZE = "font_size"
        const val KEY_SEARCH_HISTORY = "search_history"
    }
}
