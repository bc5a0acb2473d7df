package com.renviro.app.ui.novel

import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.browser.R
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.CachedBookIndex
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AddedChapters
import unnamed.GestureListenerAdapter
import unnamed.NovelCache
import unnamed.NovelImportResult
import unnamed.NovelMenuClickListener
import unnamed.ShelfSort
import unnamed.ThemeMode
import unnamed.TurnMode
import unnamed.SuspendTaskLambda2
import unnamed.SearchHistory
import kotlinx.coroutines.CoroutineScope
import unnamed.LocalBooks
import unnamed.loadCachedChapters
import unnamed.NovelActivityHandler
import unnamed.NovelItem
import unnamed.NovelShelfAction
import unnamed.NovelSuspendTask
import unnamed.SourceOption
import unnamed.ToggleItem
import unnamed.runNovelSearchPrefetch
import unnamed.updateCacheStatus
import unnamed.NovelBinding
import unnamed.NovelReaderViewModel
import unnamed.NovelState
import unnamed.NovelStateCollector
import unnamed.NavDestination

/** The novel reader: search the sources, a book's chapters, the reader, the shelf, TXT import. */
class NovelActivity : AppCompatActivity() {
    val viewModel: NovelReaderViewModel by lazy { ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(NovelReaderViewModel::class.java) }
    private lateinit var store: NovelCache
    private lateinit var list: ListView
    private lateinit var status: TextView
    private lateinit var content: TextView
    private lateinit var reader: View
    private var shelf: List<NovelShelfEntity> = emptyList()
    private var showingShelf = false
    /** The books in the chapter cache (Cached button), while they are shown (null: not shown). */
    private var cachedBooks: List<CachedBookIndex>? = null
    /** The source list (Sources button) is shown. */
    private var showingSources = false
    /** The open book on the other sources, while one is picked to read it from (null: no pick). */
    private var sourceHits: List<SearchBook>? = null
    private val openHit = NovelActivityHandler(this, 0)
    /** Moves the open book to the picked source (NovelActivityHandler kind 3). */
    private val changeSource = NovelActivityHandler(this, 3)
    private var rows: List<Any?> = emptyList()
    /** The search box (NovelActivityHandler kind 4 fills it). */
    @JvmField var binding: NovelBinding? = null
    /** Past queries under the search box; a pick fills the box and searches. */
    @JvmField var searchHistory: SearchHistory? = null
    /** Picks a file of book sources to import. */
    @JvmField val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> if (uri != null) importSources(uri) }
    /** Auto scroll: the reader moves on a few pixels a frame while it is on; at the chapter's end it turns off. */
    private val autoScrollStep = object : Runnable {
        override fun run() {
            if (!viewModel.state.value.autoScroll) return
            if (reader.canScrollVertically(1)) reader.scrollBy(0, 2).also { reader.postDelayed(this, 16) }
            else viewModel._state.update { it.copy(autoScroll = false) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_novel)
        title = getString(R.string.novel_title)
        store = NovelCache(application, NovelDatabase.getInstance(application))
        list = findViewById(R.id.novel_list)
        status = findViewById(R.id.novel_status)
        content = findViewById(R.id.novel_content)
        reader = findViewById(R.id.novel_reader)
        val input = findViewById<EditText>(R.id.novel_search_input)
        binding = NovelBinding(input, findViewById(R.id.novel_source_label), findViewById(R.id.novel_sort_button))
        // A picked past query fills the box and searches (NovelActivityHandler kind 4).
        val pickHistory = NovelActivityHandler(this, 4)
        searchHistory = SearchHistory(ListPopupWindow(this).apply { anchorView = input }) { query -> pickHistory.invoke(query) }
        viewModel._state.update { it.copy(searchHistory = viewModel.repository.searchHistory()) }
        input.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) searchHistory?.show(viewModel.state.value.searchHistory) }
        input.setOnClickListener { searchHistory?.show(viewModel.state.value.searchHistory) }
        findViewById<Button>(R.id.novel_search_button).setOnClickListener { performSearch() }
        input.setOnEditorActionListener { _, _, _ -> performSearch(); true }
        findViewById<Button>(R.id.novel_shelf_button).setOnClickListener { showBookList(null) }
        // The reader's toolbar: each control runs its case of NovelMenuClickListener.
        listOf(
            R.id.novel_back_button to 0, R.id.novel_cache_button to 1, R.id.novel_refresh_button to 2,
            R.id.novel_import_sources_button to 3, R.id.novel_theme_button to 4, R.id.novel_toc_button to 5,
            R.id.novel_status to 6, R.id.novel_auto_scroll_button to 7, R.id.novel_prev_button to 8,
            R.id.novel_next_button to 9, R.id.novel_font_smaller_button to 10, R.id.novel_source_label to 11,
            R.id.novel_font_larger_button to 12, R.id.novel_font_scale_button to 13, R.id.novel_turn_mode_button to 14,
            R.id.novel_reload_button to 15, R.id.novel_sort_button to 16, R.id.novel_select_button to 17,
            R.id.novel_delete_button to 18, R.id.novel_close_button to 19, R.id.novel_jump_button to 20,
        ).forEach { (id, action) -> findViewById<View>(id).setOnClickListener(NovelMenuClickListener(this, action)) }
        findViewById<Button>(R.id.novel_add_shelf_button).setOnClickListener { toggleShelf() }
        findViewById<Button>(R.id.novel_import_button).setOnClickListener {
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            startActivityForResult(pick, REQUEST_CODE)
        }
        findViewById<Button>(R.id.novel_change_source_button).setOnClickListener { findOtherSources() }
        findViewById<Button>(R.id.novel_delete_cache_button).setOnClickListener {
            val state = viewModel.state.value
            val book = state.book ?: return@setOnClickListener
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { store.deleteContent(book, state.chapters) }
                viewModel.updateCacheStatus(book, state.chapters)
            }
        }
        findViewById<Button>(R.id.novel_sources_button).setOnClickListener {
            showingShelf = false
            sourceHits = null
            cachedBooks = null
            showingSources = true
            // The enabled sources and their groups, then the stored source rows (NovelSuspendTask 0).
            viewModel.viewModelScope.launch(block = NovelSuspendTask(0, null, viewModel, emptyList<String>()) as suspend CoroutineScope.() -> Unit)
            viewModel._state.update { it.copy(screen = NavDestination.SEARCH) }
        }
        findViewById<Button>(R.id.novel_cached_button).setOnClickListener { showCachedBooks() }
        list.setOnItemClickListener { _, _, position, _ -> onRowClick(rows.getOrNull(position)) }
        // The reader's scroll offset is the chapter's progress, saved as it moves (saveProgress skips moves under 0.02).
        reader.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val range = content.height - reader.height
            if (range > 0) {
                viewModel.scrollProgress = scrollY.toFloat() / range
                viewModel.saveProgress(false)
            }
        }
        // Horizontal mode: a swipe turns the page (GestureListenerAdapter kind 2) and the reader does not scroll by touch.
        val pageTurns = GestureDetector(this, GestureListenerAdapter(this, 2))
        reader.setOnTouchListener { _, event -> (viewModel.state.value.orientation == TurnMode.HORIZONTAL).also { if (it) pageTurns.onTouchEvent(event) } }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val cached = rows.getOrNull(position) as? CachedBookIndex
            if (cached != null) {
                // The cached book's menu: details or delete its cache (NovelShelfAction kind 3).
                NovelShelfAction(this, 3).invoke(cached, list.getChildAt(position - list.firstVisiblePosition) ?: list)
                return@setOnItemLongClickListener true
            }
            val option = rows.getOrNull(position) as? SourceOption
            if (option != null) {
                // Deletes the stored source (NovelActivityHandler kind 2, NovelSuspendTask 1).
                NovelActivityHandler(this, 2).invoke(NovelItem(option.key))
                return@setOnItemLongClickListener true
            }
            val entity = rows.getOrNull(position) as? NovelShelfEntity ?: return@setOnItemLongClickListener false
            // The shelf row's menu: details or remove (NovelShelfAction kind 1).
            NovelShelfAction(this, 1).invoke(entity, list.getChildAt(position - list.firstVisiblePosition) ?: list)
            true
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!goBack()) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        lifecycleScope.launch { store.shelf().collect { shelf = it; render(viewModel.state.value) } }
        lifecycleScope.launch { NovelStateCollector(this@NovelActivity).observe() }
    }

    /** Lists the books in the chapter cache (Cached button; again once a book's cache is removed). */
    fun showCachedBooks() {
        lifecycleScope.launch {
            showBookList(withContext(Dispatchers.IO) { BookHelp.listCachedBooks() })
        }
    }

    /** The search screen lists the shelf, or the [cached] books when given. */
    private fun showBookList(cached: List<CachedBookIndex>?) {
        showingShelf = cached == null
        showingSources = false
        sourceHits = null
        cachedBooks = cached
        viewModel._state.update { it.copy(screen = NavDestination.SEARCH) }
        render(viewModel.state.value)
    }

    /** The screen's view model (the row actions' name for it). */
    fun viewModel(): NovelReaderViewModel = viewModel

    /**
     * Back: a shown list (shelf, sources, cached books, other sources) closes; the reader goes back
     * to the book's chapters (its progress saved), the chapters to the search. False on the search.
     */
    fun goBack(): Boolean {
        val state = viewModel.state.value
        if (showingShelf || showingSources || cachedBooks != null || sourceHits != null) {
            showingShelf = false
            showingSources = false
            cachedBooks = null
            sourceHits = null
            render(state)
            return true
        }
        val back = when (state.screen) {
            NavDestination.READER -> NavDestination.DETAIL.also { viewModel.saveProgress(true) }
            NavDestination.TOC -> state.backScreen
            NavDestination.SEARCH -> return false
            else -> NavDestination.SEARCH
        }
        viewModel._state.update { it.copy(screen = back) }
        return true
    }

    /** Searches the text in the search box, when there is any. */
    fun performSearch() {
        val query = binding?.searchInput?.text?.toString()?.trim().orEmpty()
        if (query.isNotEmpty()) {
            showingShelf = false
            showingSources = false
            sourceHits = null
            cachedBooks = null
            viewModel._state.update { it.copy(searchHistory = viewModel.repository.addSearch(query), screen = NavDestination.SEARCH) }
            // Every enabled source is searched (NovelActivityHandler kind 5: QueryTask).
            NovelActivityHandler(this, 5).invoke(query)
        }
    }

    private fun onRowClick(row: Any?) {
        if (sourceHits != null) {
            sourceHits = null
            if (row is SearchBook) changeSource.invoke(row)
            render(viewModel.state.value)
            return
        }
        if (showingSources) {
            // A tap switches the stored source on or off (NovelShelfAction kind 0).
            if (row is SourceOption) NovelShelfAction(this, 0).invoke(ToggleItem(row.key), !row.enabled)
            return
        }
        // While selecting, a shelf row's tap only marks it, and the shelf stays.
        showingShelf = showingShelf && viewModel.state.value.selectionMode
        cachedBooks = null
        if (row is CachedBookIndex) return openCached(row)
        when (row) {
            // The hit's book page and chapters, at the shelf's chapter when it is there (NovelActivityHandler kind 0, NovelSuspendTask 4).
            is SearchBook -> openHit.invoke(row)
            // A shelf book resumes where it was left (or changes its selection): NovelActivityHandler kind 6.
            is NovelShelfEntity -> NovelActivityHandler(this, 6).invoke(row)
            is io.legado.app.data.entities.BookChapter -> NovelActivityHandler(this, 1).invoke(row.index)
        }
    }

    /** Opens a cached book from its cached table of contents (it reads offline), at its saved position. */
    fun openCached(item: CachedBookIndex) {
        cachedBooks = null
        val book = Book(item.bookUrl, item.tocUrl, item.origin, item.originName.ifBlank { item.origin }, item.name, item.author, item.intro)
        lifecycleScope.launch {
            val inShelf = store.getShelfEntry(book.bookUrl, book.origin) != null
            viewModel._state.update { it.copy(book = book, inShelf = inShelf) }
            @Suppress("UNCHECKED_CAST")
            val chapters = withContext(Dispatchers.IO) { viewModel.loadCachedChapters(book.bookUrl, inShelf) }.first as List<BookChapter>
            viewModel._state.update { it.copy(chapters = chapters, chapterIndex = 0, screen = NavDestination.DETAIL, message = null) }
        }
    }

    /** Searches the open book's name on every other source; the hits of that name are listed to pick one from. */
    private fun findOtherSources() {
        val book = viewModel.state.value.book ?: return
        if (LocalBooks.isLocal(book.origin)) return
        lifecycleScope.launch {
            val others = viewModel.bookSources.filter { it.bookSourceUrl != book.origin }
            val hits = withContext(Dispatchers.IO) { runNovelSearchPrefetch(others, viewModel, book.name) }
            showingShelf = false
            showingSources = false
            sourceHits = hits.filterIsInstance<SearchBook>().filter { it.name == book.name }
            render(viewModel.state.value)
        }
    }

    private fun toggleShelf() {
        val state = viewModel.state.value
        val book = state.book ?: return
        lifecycleScope.launch {
            if (state.inShelf) {
                store.removeFromShelf(book.bookUrl, book.origin)
            } else {
                store.addToShelf(book, state.chapterIndex, state.chapters.getOrNull(state.chapterIndex)?.title.orEmpty(), 0f)
            }
            viewModel._state.update { it.copy(inShelf = !state.inShelf) }
        }
    }

    /** A page turn: [forward] the next reader's height of the chapter, after its last page the next chapter as Next does; back likewise. */
    fun turnPage(forward: Boolean) {
        when {
            reader.canScrollVertically(if (forward) 1 else -1) -> reader.scrollBy(0, if (forward) reader.height else -reader.height)
            forward -> viewModel.nextChapter(true)
            else -> viewModel.previousChapter(true)
        }
    }

    /** Closes the screen (the toolbar's Close). */
    fun finishPage() = finish()

    fun render(state: NovelState) {
        val message = state.message ?: state.toast
        status.text = when {
            state.loading -> "…"
            message != null -> message
            state.book != null && state.screen == NavDestination.DETAIL ->
                listOf("${state.book.name} · ${state.book.author}", state.book.intro.orEmpty(), cachedCount(state))
                    .filter { it.isNotBlank() }.joinToString("\n")
            state.book != null && state.cacheState.total > 0 -> "${state.book.name} · ${cachedCount(state)}"
            else -> state.book?.name.orEmpty()
        }
        if (state.toast != null) {
            Toast.makeText(this, state.toast, Toast.LENGTH_SHORT).show()
            viewModel._state.update { it.copy(toast = null) }
        }
        val readerShown = state.screen == NavDestination.READER && sourceHits == null
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, state.fontSize * state.fontScale)
        when (state.theme) {
            ThemeMode.DAY -> { reader.setBackgroundColor(Color.WHITE); content.setTextColor(Color.BLACK) }
            ThemeMode.NIGHT -> { reader.setBackgroundColor(Color.BLACK); content.setTextColor(Color.LTGRAY) }
            ThemeMode.FOLLOW -> { reader.background = null; content.setTextColor(status.textColors) }
        }
        binding?.sourceLabel?.text = state.sources.firstOrNull { it.key == state.selectedSource }?.name ?: getString(R.string.novel_source_builtin)
        reader.visibility = if (readerShown) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.novel_auto_scroll_button).setText(if (state.autoScroll) R.string.novel_auto_scroll_stop else R.string.novel_auto_scroll)
        reader.removeCallbacks(autoScrollStep)
        if (state.autoScroll && readerShown) reader.postDelayed(autoScrollStep, 16)
        list.visibility = if (readerShown) View.GONE else View.VISIBLE
        if (content.text.toString() != state.content.orEmpty() || state.restoreProgress > 0f) {
            content.text = state.content.orEmpty()
            // A chapter opens at its saved offset (restoreProgress), else at the top.
            val restore = state.restoreProgress
            viewModel.scrollProgress = restore
            reader.doOnPreDraw { reader.scrollTo(0, ((content.height - reader.height).coerceAtLeast(0) * restore).toInt()) }
            if (restore > 0f) viewModel.clearRestoreProgress()
        }
        rows = when {
            sourceHits != null -> sourceHits.orEmpty()
            cachedBooks != null -> cachedBooks.orEmpty()
            showingSources -> state.sourceItems
            else -> rowsOf(state)
        }
        if (showingSources) status.text = state.groups.joinToString(", ")
        val labels = rows.map {
            when (it) {
                is SearchBook -> "${it.name} · ${it.author} · ${it.originName}"
                is NovelShelfEntity -> (if ("${it.bookUrl}\u0000${it.origin}" in state.selectedKeys) "✓ " else "") + "${it.name} · ${it.chapterTitle}"
                is io.legado.app.data.entities.BookChapter -> it.title
                is SourceOption -> if (it.enabled) it.name else "${it.name} (off)"
                is CachedBookIndex -> "${it.name} · ${it.chapterCached}/${it.chapterTotal}"
                else -> it.toString()
            }
        }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
    }

    private fun cachedCount(state: NovelState): String =
        if (state.cacheState.total > 0) getString(R.string.novel_cached_count, state.cacheState.cached, state.cacheState.total) else ""

    private fun rowsOf(state: NovelState): List<Any?> {
        return when (state.screen) {
            NavDestination.SEARCH -> if (!showingShelf) state.results
                else if (state.shelfSort == ShelfSort.NAME) shelf.sortedBy { it.name } else shelf.sortedByDescending { it.updatedAt }
            NavDestination.DETAIL, NavDestination.TOC -> state.chapters
            else -> rows
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && uri != null) importBook(uri)
    }

    /** Imports a TXT or EPUB book of at most 20 MB and opens it (SuspendTaskLambda2 task 1). */
    fun importBook(uri: Uri) {
        lifecycleScope.launch {
            val result = runCatching { withContext(Dispatchers.IO, SuspendTaskLambda2(viewModel, uri, application, 1)) as NovelImportResult }
            val tooLarge = getString(R.string.novel_import_too_large)
            result.onSuccess { imported -> viewModel._state.update { it.copy(message = null) }; viewModel.openShelfBook(entityOf(imported.book), false) }
                .onFailure { e -> viewModel._state.update { it.copy(message = if (e.message == tooLarge) tooLarge else getString(R.string.novel_import_failed)) } }
        }
    }

    /** Stores the book sources of a picked JSON or text file (SuspendTaskLambda2 task 2); the source list and the search take them. */
    fun importSources(uri: Uri) {
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO, SuspendTaskLambda2(application, uri, viewModel, 2)) as AddedChapters }
                .onSuccess { added ->
                    viewModel.bookSources = added.sources
                    viewModel._state.update { it.copy(sourceItems = added.sourceItems, message = null) }
                }
                .onFailure { viewModel._state.update { it.copy(message = getString(R.string.novel_import_failed)) } }
        }
    }

    private fun entityOf(book: Book) = NovelShelfEntity(
        book.bookUrl, book.origin, book.originName, book.name, book.author, book.intro.orEmpty(), book.tocUrl,
        0, "", 0f, System.currentTimeMillis(),
    )

    companion object {
        const val REQUEST_CODE = 7301

        /** The file picker's request code under the name the row actions read. */
        @JvmField
        val requestCode = REQUEST_CODE

        @JvmField
        var novelFlag = 0
    }
}
