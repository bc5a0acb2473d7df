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
    val orientation: TurnMode,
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
    /** The reader scrolls on by itself. */
    val autoScroll: Boolean = false,
    /** The reader's text size is fontSize times this step (ReaderSettings.fontScaleSteps). */
    val fontScale: Float = 1f,
    /** The page-turn hint was shown already (a change of mode then tells nothing). */
    val showTurnHint: Boolean = false,
) {
    /** The reader is to return to the saved position (a saved progress is waiting). */
    val restorePosition: Boolean get() = restoreProgress > 0f

    companion object {
        /**
         * The first commit's copy of the screen state (NovelSuspendTask tasks 0, 1, 4, 6, the reader's toolbar): the
         * fields by their old positions, a field whose mask bit is set keeps its value. Positions
         * the state has no field for (1 default keywords, 9 active source group) are not kept.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun copyWith(
            ui: NovelState,
            p0: Any?,
            p1: Any?,
            p2: Any?,
            p3: Any?,
            p4: Any?,
            p5: Any?,
            p6: Any?,
            p7: Any?,
            p8: Any?,
            p9: Any?,
            p10: Any?,
            p11: Any?,
            p12: Any?,
            p13: Any?,
            p14: Any?,
            p15: Any?,
            p16: Any?,
            p17: Any?,
            p18: Any?,
            p19: Any?,
            p20: Any?,
            p21: Any?,
            p22: Any?,
            p23: Any?,
            p24: Any?,
            p25: Any?,
            p26: Any?,
            p27: Any?,
            p28: Any?,
            p29: Any?,
            p30: Any?,
            p31: Any?,
            p32: Any?,
            p33: Any?,
            p34: Any?,
            p35: Any?,
            mask: Int,
            mask2: Int,
        ): NovelState {
            fun given(position: Int) = (if (position < 32) mask shr position else mask2 shr (position - 32)) and 1 == 0
            return ui.copy(
                screen = if (given(0)) p0 as NavDestination else ui.screen,
                sourceCount = if (given(3)) p3 as Int else ui.sourceCount,
                loading = if (given(5)) p5 as Boolean else ui.loading,
                groups = if (given(8)) p8 as List<String> else ui.groups,
                inShelf = if (given(10)) p10 as Boolean else ui.inShelf,
                message = if (given(11)) p11 as String? else ui.message,
                toast = if (given(12)) p12 as String? else ui.toast,
                book = if (given(13)) p13 as Book? else ui.book,
                chapters = if (given(14)) p14 as List<BookChapter> else ui.chapters,
                chapterIndex = if (given(15)) p15 as Int else ui.chapterIndex,
                paragraphs = if (given(16)) p16 as List<String> else ui.paragraphs,
                autoScroll = if (given(19)) p19 as Boolean else ui.autoScroll,
                selectionMode = if (given(21)) p21 as Boolean else ui.selectionMode,
                selectedKeys = if (given(22)) p22 as Set<String> else ui.selectedKeys,
                fontScale = if (given(25)) p25 as Float else ui.fontScale,
                orientation = if (given(26)) p26 as TurnMode else ui.orientation,
                theme = if (given(27)) p27 as ThemeMode else ui.theme,
                sourceItems = if (given(32)) p32 as List<SourceOption> else ui.sourceItems,
                cacheState = if (given(33)) (p33 as? CacheStatus)?.let { CacheProgress(it.cached, it.total, it.running) } ?: p33 as CacheProgress else ui.cacheState,
            )
        }
    }
}
