/*
 * Backs a novel reader screen by keeping one NovelState in a StateFlow that the UI observes, with
 * every public action producing a new copy of that state. Books come from three places: local
 * books (LocalBooks), books whose origin matches a loaded BookSource (fetched through
 * NovelEngine), and books with no known source (read only from chapterCache). Reading progress
 * moves from scrollProgress into chapterCache through saveProgress and persistProgress, and is
 * read back by loadShelfProgress when a chapter is entered. Long-running loads are held in Job
 * fields so that starting a new load, or calling prepare, cancels the older one before its result
 * can overwrite newer state.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.data.novel.NovelSourceEntity
import com.renviro.browser.R
import com.renviro.novel.NovelEngine

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.book.CachedBookIndex

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class NovelReaderViewModel(
    application: Application,
) : AndroidViewModel(application) {
    /**
     * Stores shelf rows, reading progress, cached chapter text and user-added sources.
     */
    internal val chapterCache = NovelCache(application, NovelDatabase.getInstance(application))
    internal val repository = ExecutorHolder(application)
    /**
     * The arguments are positional and follow NovelState's constructor order, so reordering that
     * constructor's parameters changes this initial state.
     */
    @JvmField internal val _state =
        MutableStateFlow(
            NovelState(
                NavDestination.SEARCH, emptyList(), "builtin", 0, "", false, emptyList(), false, emptyList(), emptyList(),
                false, null, null, null, emptyList(), 0, emptyList(), false, NavDestination.DETAIL, false,
                ShelfSort.RECENT, false, emptySet(), true, 18, 1.5f, TurnMode.HORIZONTAL, ThemeMode.FOLLOW,
                emptyList(), 0f, null, false, emptyList(), CacheProgress(), emptyList(), emptyList(),
            ),
        )
    val state: StateFlow<NovelState> = _state.asStateFlow()
    /**
     * Stays empty until the IO load started in init finishes, so findSource returns null before
     * then.
     */
    internal var bookSources: List<BookSource> = emptyList()
    /**
     * Starts at -1 so that the first unforced saveProgress call always passes the 0.02 threshold,
     * because any offset of 0 or more differs from -1 by at least 1.
     */
    private var lastSavedProgress = -1f
    private val loadedKeys = linkedSetOf<String>()
    private var initialized = true
    @JvmField var sourceFlow: Job? = null
    @JvmField var bookFlow: Job? = null
    /** The cached count running now (updateCacheStatus); a newer count replaces it. */
    @JvmField var cacheCountJob: Job? = null
    private var contentJob: Job? = null
    private var prefetchJob: Job? = null
    /** The running cache-all job (the toolbar's Cache starts it, a second press stops it). */
    @JvmField var chapterJob: Job? = null
    @JvmField var scrollProgress = 0f

    init {
        val app = getApplication<Application>()
        NovelEngine.init(app)
        // A failure while loading the built-in list leaves it empty instead of failing
        // construction.
        val builtinSources = runCatching { BuiltinSources.load(app) }.getOrDefault(emptyList())
        _state.update { it.copy(sources = builtinSources) }
        viewModelScope.launch {
            repository.fontSize().collect { size -> _state.update { it.copy(fontSize = size) } }
        }
        viewModelScope.launch {
            bookSources = withContext(Dispatchers.IO) { BuiltinSources.bookSources(app) }
        }
        viewModelScope.launch {
            chapterCache.sources().collect { entities ->
                _state.update { it.copy(sources = builtinSources + entities.map { entity -> toOption(entity) }) }
            }
        }
    }

    fun changeFontSize(delta: Int) {
        // For example, 27 + 2 is clamped to 28, and a further +1 at 28 stays 28, so the early
        // return skips both the state update and the write.
        val size = (_state.value.fontSize + delta).coerceIn(14, 28)
        if (size == _state.value.fontSize) {
            return
        }
        _state.update { it.copy(fontSize = size) }
        viewModelScope.launch(Dispatchers.IO) { repository.setFontSize(size) }
    }

    fun clearRestoreProgress() {
        _state.update { it.copy(restoreProgress = 0f) }
    }

    fun closePanel() {
        if (!_state.value.panelVisible) {
            return
        }
        initialized = true
        _state.update { it.copy(panelVisible = false) }
        // The state is read inside the coroutine, after the update above, so the saved settings
        // include panelVisible = false.
        viewModelScope.launch(Dispatchers.IO) { repository.saveReaderSettings(_state.value) }
    }

    fun exitSelection() {
        _state.update { it.copy(selectionMode = false, selectedKeys = emptySet()) }
    }

    // Falls back to a fresh fetch when the cached content cannot be read.
    suspend fun fetchContent(source: BookSource, book: Book, chapter: BookChapter, nextChapterUrl: String?): String {
        return try {
            NovelEngine.getContent(source, book, chapter, nextChapterUrl)
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            NovelEngine.getContentFresh(source, book, chapter, nextChapterUrl)
        }
    }

    fun openChapter(index: Int) {
        val book = _state.value.book ?: return
        val chapters = _state.value.chapters
        val chapter = chapters.getOrNull(index) ?: return
        val screen = _state.value.screen
        // Captured before any state change: the saved offset is restored only when the reader is
        // entered from another screen, and moving between chapters inside the reader starts each
        // one at 0.
        val enteringReader = screen != NavDestination.READER
        if (_state.value.screen == NavDestination.READER) {
            // Stores the current chapter's offset before chapterIndex changes, because
            // persistProgress reads the index from state.
            saveProgress(true)
        }
        if (LocalBooks.isLocal(book.origin)) {
            // Each branch cancels the previous load so that a slow earlier chapter cannot replace
            // this one's content.
            contentJob?.cancel()
            contentJob =
                viewModelScope.launch {
                    val content = withContext(Dispatchers.IO) { LocalBooks.getContent(book, chapter) }.orEmpty()
                    val progress = if (enteringReader) loadShelfProgress(book, index) else 0f
                    _state.update {
                        it.copy(screen = NavDestination.READER, chapterIndex = index, content = content, restoreProgress = progress)
                    }
                }
            return
        }
        val source = findSource(book.origin)
        if (source == null) {
            contentJob?.cancel()
            contentJob =
                viewModelScope.launch {
                    // With no matching source, only the cached text can be shown, and a miss shows
                    // an empty chapter.
                    val content = withContext(Dispatchers.IO) { chapterCache.getCachedContent(book, chapter) }.orEmpty()
                    val progress = if (enteringReader) loadShelfProgress(book, index) else 0f
                    _state.update {
                        it.copy(screen = NavDestination.READER, chapterIndex = index, content = content, restoreProgress = progress)
                    }
                }
            return
        }
        contentJob?.cancel()
        contentJob =
            viewModelScope.launch {
                val content =
                    try {
                        // The next chapter's URL is passed along and is null at the last chapter.
                        fetchContent(source, book, chapter, chapters.getOrNull(index + 1)?.url)
                    } catch (e: Exception) {
                        if (e is CancellationException) {
                            throw e
                        }
                        // A failed fetch leaves the screen and chapter unchanged and only sets the
                        // message.
                        _state.update { it.copy(message = e.message ?: e.toString()) }
                        return@launch
                    }
                val progress = if (enteringReader) loadShelfProgress(book, index) else 0f
                _state.update {
                    it.copy(screen = NavDestination.READER, chapterIndex = index, content = content, restoreProgress = progress)
                }
                // Runs only after a successful fetch, so a failed chapter does not prefetch its
                // successor.
                prefetchChapter(source, book, chapters, index + 1)
            }
    }

    fun nextChapter(fromSwipe: Boolean) {
        val current = _state.value
        val index = current.chapterIndex
        val lastIndex = current.chapters.lastIndex
        val context: Context = getApplication<Application>()
        if (index < lastIndex) {
            saveProgress(true)
            openChapter(current.chapterIndex + 1)
            ReaderStats.track(context, "next", if (fromSwipe) "chapter" else "button")
            return
        }
        // At the last index no chapter is opened, and only a toast is set.
        _state.update { it.copy(toast = context.getString(R.string.novel_last_chapter)) }
    }

    fun openCachedBook(item: CachedBookIndex) {
        val bookUrl = item.bookUrl
        val tocUrl = item.tocUrl
        val origin = item.origin
        val originName = item.originName
        // A blank originName falls back to the origin URL for display.
        val displayOrigin = if (originName.isBlank()) item.origin else originName
        val name = item.name
        val author = item.author
        val intro = item.intro
        val updatedAt = item.updatedAt
        openShelfBook(
            NovelShelfEntity(bookUrl, origin, displayOrigin, name, author, intro, tocUrl, 0, "", 0f, updatedAt),
            false,
        )
    }

    fun openShelfBook(entity: NovelShelfEntity, resume: Boolean) {
        val book =
            Book(
                bookUrl = entity.bookUrl,
                tocUrl = entity.tocUrl,
                origin = entity.origin,
                originName = entity.originName,
                name = entity.name,
                author = entity.author,
                intro = entity.intro,
            )
        val origin = entity.origin
        if (LocalBooks.isLocal(origin)) {
            viewModelScope.launch {
                val chapters = withContext(Dispatchers.IO) { LocalBooks.getChapterList(book) }
                showBook(entity, resume, book, chapters)
            }
            return
        }
        val source = findSource(origin)
        viewModelScope.launch {
            val chapters =
                if (source == null) {
                    emptyList()
                } else {
                    withContext(Dispatchers.IO) { NovelEngine.getChapterList(source, book) }
                }
            showBook(entity, resume, book, chapters)
        }
    }

    private suspend fun showBook(entity: NovelShelfEntity, resume: Boolean, book: Book, chapters: List<BookChapter>) {
        // The shelf row as stored now (a shown list's copy can be older than the last saved progress).
        val saved = chapterCache.getShelfEntry(book.bookUrl, book.origin)
        // When resuming, the stored row wins over the passed entity, and a book not on the shelf
        // falls back to the entity's own index.
        val index = if (resume) (saved ?: entity).chapterIndex else 0
        _state.update {
            it.copy(
                book = book,
                chapters = chapters,
                chapterIndex = index,
                screen = NavDestination.DETAIL,
                inShelf = saved != null,
            )
        }
        if (resume) {
            openChapter(index)
        }
    }

    fun showToc() {
        val current = _state.value
        val chapters = current.chapters
        val screen = current.screen
        if (chapters.isEmpty()) {
            val message = getApplication<Application>().getString(R.string.novel_no_chapters)
            _state.update { it.copy(message = message) }
        } else {
            val ordinal = screen.ordinal
            // This depends on NavDestination declaration order. Only the screens at ordinals 1 and 3
            // are kept as the back target, and every other screen goes back to DETAIL. Reordering
            // the enum changes this.
            val backScreen = if (ordinal != 1 && ordinal != 3) NavDestination.DETAIL else screen
            _state.update { it.copy(screen = NavDestination.TOC, backScreen = backScreen) }
        }
    }

    fun saveProgress(force: Boolean) {
        // For example, with 0.30 last saved, a scroll to 0.31 differs by 0.01 and is skipped,
        // while 0.33 differs by 0.03 and is saved.
        if (!force && abs(scrollProgress - lastSavedProgress) < 0.02f) {
            return
        }
        viewModelScope.launch { persistProgress() }
    }

    suspend fun persistProgress() {
        val book = _state.value.book ?: return
        // Updated before the IO write so that calls arriving during the write compare against the
        // new value.
        lastSavedProgress = scrollProgress
        val index = _state.value.chapterIndex
        val chapter = _state.value.chapters.getOrNull(index)
        val title = chapter?.title ?: ""
        val inShelf = _state.value.inShelf
        // All values are read from state before switching threads, so a chapter change during the
        // write does not mix two chapters.
        val progress = scrollProgress
        withContext(Dispatchers.IO) {
            chapterCache.saveProgress(book, index, title, progress, inShelf)
        }
    }

    fun prefetchChapter(source: BookSource, book: Book, chapters: List<BookChapter>, index: Int) {
        // The previous prefetch is cancelled even when index is out of range, so at the last
        // chapter no prefetch keeps running.
        prefetchJob?.cancel()
        val chapter = chapters.getOrNull(index) ?: return
        prefetchJob =
            viewModelScope.launch(Dispatchers.IO) {
                // The returned text is not used here.
                NovelEngine.getContent(source, book, chapter, chapters.getOrNull(index + 1)?.url)
            }
    }

    fun previousChapter(fromSwipe: Boolean) {
        val current = _state.value
        val index = current.chapterIndex
        val context: Context = getApplication<Application>()
        if (index > 0) {
            saveProgress(true)
            openChapter(current.chapterIndex - 1)
            ReaderStats.track(context, "prev", if (fromSwipe) "chapter" else "button")
            return
        }
        // At index 0 no chapter is opened, and only a toast is set.
        _state.update { it.copy(toast = context.getString(R.string.novel_first_chapter)) }
    }

    fun cacheChapters(book: Book, chapters: List<BookChapter>) {
        if (!LocalBooks.isLocal(book.origin) && chapters.isNotEmpty()) {
            // Starting a new cache run cancels the running one.
            chapterJob?.cancel()
            chapterJob = viewModelScope.launch {
                val source = findSource(book.origin) ?: return@launch
                // Chapters are fetched one after another in list order, each with its successor's
                // URL.
                chapters.forEachIndexed { index, chapter ->
                    fetchContent(source, book, chapter, chapters.getOrNull(index + 1)?.url)
                }
            }
            return
        }
        // Local books and empty lists start no job and only reset the cache progress.
        _state.update { it.copy(cacheState = CacheProgress()) }
    }

    fun clearChapterCache(chapters: List<BookChapter>) {
        if (chapters.isEmpty()) {
            return
        }
        val book = _state.value.book
        viewModelScope.launch {
            withContext(Dispatchers.IO) { chapterCache.deleteContent(book, chapters) }
        }
    }

    suspend fun loadShelfProgress(book: Book, chapterIndex: Int): Float {
        val entity = chapterCache.getShelfEntry(book.bookUrl, book.origin)
        // The offset applies only to the chapter it was saved for; for example, a row at chapter 5
        // with offset 0.4 gives 0.4 for chapter 5 and 0 for chapter 6.
        return if (entity != null && entity.chapterIndex == chapterIndex) entity.scrollOffset else 0f
    }

    /** [findSource] under the name the reader's toolbar (NovelMenuClickListener) calls. */
    fun findBookSource(url: String): BookSource? = findSource(url)

    /** [changeFontSize] under the toolbar's name. */
    fun adjustFontSize(delta: Int) = changeFontSize(delta)

    /** [showToc] under the toolbar's name: the open book's chapter list. */
    fun updateChapterListState() = showToc()

    /** [exitSelection] under the toolbar's name. */
    fun clearPageMode() = exitSelection()

    /** [openChapter] under the toolbar's name. */
    fun loadChapter(index: Int) = openChapter(index)

    /** Counts the cached chapters of [book] again once caching ended or stopped. */
    fun onChaptersLoaded(book: Book, chapters: List<BookChapter>) = updateCacheStatus(book, chapters)

    /** Shows the screen of [route] ("detail", "toc", "reader", "search"). */
    fun setReadingNote(route: String) {
        // uppercase turns "reader" into READER, and a name with no matching NavDestination makes
        // valueOf throw.
        _state.update { it.copy(screen = NavDestination.valueOf(route.uppercase())) }
    }

    /** Loads the open chapter again from its source: its cached text is dropped first (a local book's text is all it has). */
    fun reload() {
        val current = _state.value
        val book = current.book ?: return
        val chapter = current.chapters.getOrNull(current.chapterIndex) ?: return
        // Local books keep their cached text, because it is the only copy they have.
        if (!LocalBooks.isLocal(book.origin)) chapterCache.deleteContent(book, listOf(chapter))
        openChapter(current.chapterIndex)
    }

    fun findSource(url: String): BookSource? {
        // Matches on exact equality with bookSourceUrl, which is the value stored as a book's
        // origin.
        return bookSources.firstOrNull { source -> source.bookSourceUrl == url }
    }

    fun toggleMenu() {
        // Outside the reader this does nothing, and an open panel is closed first instead of
        // toggling the menu.
        if (_state.value.screen == NavDestination.READER) {
            if (_state.value.panelVisible) {
                closePanel()
                return
            }
            _state.update { it.copy(menuVisible = !it.menuVisible) }
        }
    }

    fun findInBook(query: String) {
        val book = _state.value.book ?: return
        val current = _state.value
        viewModelScope.launch {
            // The title match is case-sensitive, and only the first matching chapter is opened.
            val index = current.chapters.indexOfFirst { chapter -> chapter.title.contains(query) }
            // Skips the open when a different book is now shown than the one captured when the
            // search began.
            if (index >= 0 && _state.value.book == book) {
                openChapter(index)
            }
        }
    }

    /** Puts a cached book on the shelf at its first chapter (NovelActivityHandler's cached-book row). */
    fun addToShelf(item: CachedBookIndex) {
        // A blank originName falls back to the origin URL, as in openCachedBook.
        val book = Book(item.bookUrl, item.tocUrl, item.origin, item.originName.ifBlank { item.origin }, item.name, item.author, item.intro)
        viewModelScope.launch { chapterCache.addToShelf(book, 0, "", 0f) }
    }

    /** [toggleSelection] under the name the shelf row's action (NovelShelfAction) calls. */
    fun toggleSelected(entity: NovelShelfEntity) = toggleSelection(entity)

    fun toggleSelection(entity: NovelShelfEntity) {
        // The NUL character separates the two parts so that each URL-and-origin pair gives a
        // single key.
        val key = "${entity.bookUrl}\u0000${entity.origin}"
        _state.update {
            val selected = it.selectedKeys
            it.copy(selectedKeys = if (selected.contains(key)) selected - key else selected + key)
        }
    }

    /** Moves [oldBook] onto [target] of [source]: the book's details and chapters there, the chapter matched by [searchKey]. */
    suspend fun getContentSafely(
        source: BookSource,
        oldBook: Book,
        target: SearchBook,
        searchKey: String,
        refreshChapters: Boolean,
        keepProgress: Boolean,
        preservedKeepProgress: Float,
    ): ChapterLoadResult? = coroutineScope {
        // Running inside coroutineScope makes the call return only after the loader's child
        // coroutines finish, and cancels them when the caller is cancelled.
        ChapterMatchLoader(this@NovelReaderViewModel, source, target, searchKey, refreshChapters, oldBook, keepProgress, preservedKeepProgress)
            .load(this)
    }

    /** Before a book detail loads: the chapter, content and prefetch loads of the last book stop. */
    fun prepare() {
        // cacheCountJob is left running here.
        chapterJob?.cancel()
        contentJob?.cancel()
        prefetchJob?.cancel()
    }

    /** The open book's chapters and the sources it can be read from (its own source, when known). */
    suspend fun fetchChapters(): KeyValuePair<List<BookChapter>, List<BookSource>> {
        val book = _state.value.book ?: return KeyValuePair(emptyList(), emptyList())
        // Local books are checked first, so they never need a source and report none.
        if (LocalBooks.isLocal(book.origin)) return KeyValuePair(LocalBooks.getChapterList(book), emptyList())
        // A book whose source is not loaded yields two empty lists.
        val source = findSource(book.origin) ?: return KeyValuePair(emptyList(), emptyList())
        return KeyValuePair(NovelEngine.getChapterList(source, book), listOf(source))
    }

    /**
     * The stored sources whose name or URL contains [query] (all for a blank one), only the enabled
     * ones when [enabledOnly], with the book sources read from them.
     */
    suspend fun loadSources(query: String, enabledOnly: Boolean): KeyValuePair<List<NovelSourceEntity>, List<BookSource>> {
        val entities = chapterCache.database.sourceDao().getAll().filter {
            (!enabledOnly || it.enabled) && (query.isBlank() || it.name.contains(query, true) || it.sourceUrl.contains(query, true))
        }
        // Rows whose JSON fails to parse are dropped only from the second list, so the two lists
        // can differ in length and are not index-aligned.
        val sources = entities.mapNotNull { runCatching { BookSource.fromJson(it.jsonText) }.getOrNull() }
        return KeyValuePair(entities, sources)
    }

    companion object {
        @JvmStatic
        fun toOption(entity: NovelSourceEntity): SourceOption {
            // sourceUrl fills both the first and the last argument.
            return SourceOption(entity.sourceUrl, entity.name, entity.enabled, entity.sourceUrl)
        }
    }
}
