package unnamed

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.book.CachedBookIndex
import com.renviro.app.data.novel.NovelHistoryEntity
import com.renviro.app.data.novel.NovelShelfEntity

/** Everything the novel screen shows. */
data class NovelState(
    val screen: NavDestination,
    val sources: List<SourceOption>,
    val selectedSource: String,
    val sourceCount: Int,
    val query: String,
    val loading: Boolean,
    val results: List<Any?>,
    val showResults: Boolean,
    val shelf: List<NovelShelfEntity>,
    val history: List<NovelHistoryEntity>,
    val showDetail: Boolean,
    val book: Book?,
    val message: String?,
    val toast: String?,
    val chapters: List<BookChapter>,
    val chapterIndex: Int,
    val groups: List<String>,
    val inShelf: Boolean,
    val backScreen: NavDestination,
    val menuVisible: Boolean,
    val shelfSort: ShelfSort,
    val selectionMode: Boolean,
    val selectedKeys: Set<String>,
    val autoPrefetch: Boolean,
    val fontSize: Int,
    val lineSpacing: Float,
    val orientation: ReaderOrientation,
    val theme: ThemeMode,
    val paragraphs: List<String>,
    val restoreProgress: Float,
    val content: String?,
    val panelVisible: Boolean,
    val cachedBooks: List<CachedBookIndex>,
    val cacheState: CacheProgress,
    val searchHistory: List<String>,
    val sourceItems: List<SourceOption>,
    val selectedBook: SearchBook? = null,
    /** What is loading, for the progress indicator. */
    val kind: NavDestination? = null,
    /** The sources the open book can be read from (book detail). */
    val chapterSources: List<*> = emptyList<Any?>(),
    /** Whether the book detail finished loading. */
    val detailLoaded: Boolean = false,
    /** The title the book detail shows, when it was asked for. */
    val bookTitle: String? = null,
) {
    /** The reader is to return to the saved position (a saved progress is waiting). */
    val restorePosition: Boolean get() = restoreProgress > 0f
}
