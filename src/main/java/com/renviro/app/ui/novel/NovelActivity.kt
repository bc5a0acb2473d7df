package com.renviro.app.ui.novel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.browser.R
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.NovelCache
import unnamed.SearchHistory
import unnamed.NovelActivityHandler
import unnamed.NovelBinding
import unnamed.NovelReaderViewModel
import unnamed.NovelState
import unnamed.NovelStateCollector
import unnamed.NavDestination
import unnamed.ZipReader
import unnamed.runNovelSearch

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
    private var rows: List<Any?> = emptyList()
    /** The search box (NovelActivityHandler kind 4 fills it). */
    @JvmField var binding: NovelBinding? = null
    /** Past queries under the search box; a pick fills the box and searches. */
    @JvmField var searchHistory: SearchHistory? = null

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
        binding = NovelBinding(input)
        // A picked past query fills the box and searches (NovelActivityHandler kind 4).
        val pickHistory = NovelActivityHandler(this, 4)
        searchHistory = SearchHistory(ListPopupWindow(this).apply { anchorView = input }) { query -> pickHistory.invoke(query) }
        viewModel._state.update { it.copy(searchHistory = viewModel.repository.searchHistory()) }
        input.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) searchHistory?.show(viewModel.state.value.searchHistory) }
        input.setOnClickListener { searchHistory?.show(viewModel.state.value.searchHistory) }
        findViewById<Button>(R.id.novel_search_button).setOnClickListener { performSearch() }
        findViewById<Button>(R.id.novel_shelf_button).setOnClickListener {
            showingShelf = true
            viewModel._state.update { it.copy(screen = NavDestination.SEARCH) }
        }
        findViewById<Button>(R.id.novel_prev_button).setOnClickListener { viewModel.previousChapter(false) }
        findViewById<Button>(R.id.novel_next_button).setOnClickListener { viewModel.nextChapter(false) }
        findViewById<Button>(R.id.novel_add_shelf_button).setOnClickListener { toggleShelf() }
        findViewById<Button>(R.id.novel_import_button).setOnClickListener {
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            startActivityForResult(pick, REQUEST_CODE)
        }
        list.setOnItemClickListener { _, _, position, _ -> onRowClick(rows.getOrNull(position)) }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val entity = rows.getOrNull(position) as? NovelShelfEntity ?: return@setOnItemLongClickListener false
            lifecycleScope.launch { store.removeFromShelf(entity.bookUrl, entity.origin) }
            true
        }
        lifecycleScope.launch { store.shelf().collect { shelf = it; render(viewModel.state.value) } }
        lifecycleScope.launch { NovelStateCollector(this@NovelActivity).observe() }
    }

    /** Searches the text in the search box, when there is any. */
    fun performSearch() {
        val query = binding?.searchInput?.text?.toString()?.trim().orEmpty()
        if (query.isNotEmpty()) {
            showingShelf = false
            viewModel._state.update { it.copy(searchHistory = viewModel.repository.addSearch(query)) }
            viewModel.viewModelScope.launch { runNovelSearch(viewModel, query) }
        }
    }

    private fun onRowClick(row: Any?) {
        showingShelf = false
        when (row) {
            is SearchBook -> openSearchHit(row)
            is NovelShelfEntity -> viewModel.openShelfBook(row, true)
            is io.legado.app.data.entities.BookChapter -> viewModel.openChapter(row.index)
        }
    }

    /** Loads the hit's book page through its source, then shows its chapters. */
    private fun openSearchHit(hit: SearchBook) {
        val source = viewModel.findSource(hit.origin) ?: return
        lifecycleScope.launch {
            val book = runCatching { withContext(Dispatchers.IO) { NovelEngine.getBookInfo(source, hit.toBook()) } }
                .getOrElse {
                    viewModel._state.update { s -> s.copy(message = it.message ?: getString(R.string.novel_load_failed)) }
                    return@launch
                }
            val inShelf = store.getShelfEntry(book.bookUrl, book.origin) != null
            viewModel._state.update { it.copy(inShelf = inShelf) }
            viewModel.openShelfBook(entityOf(book), false)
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

    fun render(state: NovelState) {
        val message = state.message ?: state.toast
        status.text = when {
            state.loading -> "…"
            message != null -> message
            else -> state.book?.name.orEmpty()
        }
        if (state.toast != null) {
            Toast.makeText(this, state.toast, Toast.LENGTH_SHORT).show()
            viewModel._state.update { it.copy(toast = null) }
        }
        val readerShown = state.screen == NavDestination.READER
        reader.visibility = if (readerShown) View.VISIBLE else View.GONE
        list.visibility = if (readerShown) View.GONE else View.VISIBLE
        content.text = state.content.orEmpty()
        rows = when (state.screen) {
            NavDestination.SEARCH -> if (showingShelf) shelf else state.results
            NavDestination.DETAIL, NavDestination.TOC -> state.chapters
            else -> rows
        }
        val labels = rows.map {
            when (it) {
                is SearchBook -> "${it.name} · ${it.author}"
                is NovelShelfEntity -> "${it.name} · ${it.chapterTitle}"
                is io.legado.app.data.entities.BookChapter -> it.title
                else -> it.toString()
            }
        }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && uri != null) importBook(uri)
    }

    /** Imports a TXT or EPUB book of at most 20 MB and opens it. */
    fun importBook(uri: Uri) {
        lifecycleScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    val size = contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
                    if (size > MAX_IMPORT_BYTES) throw IllegalArgumentException(getString(R.string.novel_import_too_large))
                    val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
                        ?: throw IllegalStateException(getString(R.string.novel_import_failed))
                    val name = uri.lastPathSegment.orEmpty().substringAfterLast('/')
                    // EPUB by its name, or a zip archive that carries the EPUB container descriptor.
                    val isEpub = name.endsWith(".epub", true) || bytes.size >= 4 && bytes[0] == 'P'.code.toByte() &&
                        bytes[1] == 'K'.code.toByte() && ZipReader.readEntries(bytes).keys.any { it.equals("META-INF/container.xml", true) }
                    if (!isEpub) {
                        store.importTxt(name, bytes)
                    } else {
                        runCatching { store.importEpub(name, bytes) }.getOrElse { throw IllegalStateException(getString(R.string.novel_import_failed)) }
                    }
                }
            }
            result.onSuccess { viewModel.openShelfBook(entityOf(it), false) }
                .onFailure { e -> viewModel._state.update { it.copy(message = e.message ?: getString(R.string.novel_import_failed)) } }
        }
    }

    private fun entityOf(book: Book) = NovelShelfEntity(
        book.bookUrl, book.origin, book.originName, book.name, book.author, book.intro.orEmpty(), book.tocUrl,
        0, "", 0f, System.currentTimeMillis(),
    )

    companion object {
        const val REQUEST_CODE = 7301
        const val MAX_IMPORT_BYTES = 20L * 1024 * 1024

        @JvmField
        var novelFlag = 0
    }
}
