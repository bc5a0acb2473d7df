@file:Suppress("UNCHECKED_CAST", "FunctionName")

package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.data.novel.NovelSourceEntity
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.book.BookHelp
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.util.concurrent.atomic.AtomicInteger

// The novel screen under the names NovelSuspendTask's view-model tasks (0 load sources, 1 delete a
// source, 4 open a search result, 5 shelf lookup, 6 cached-chapter count) use: NovelUiState is
// NovelState (copyWith in its companion), the view model's uiState is its state flow (i reads it,
// h swaps it).
typealias NovelUiState = NovelState
typealias NovelPage = NavDestination

val NovelState.notice: String? get() = toast
val NovelState.cacheStatus: CacheStatus
    get() = CacheStatus(book?.bookUrl.orEmpty(), cacheState.cached, cacheState.total, cacheState.running)

fun <T> MutableStateFlow<T>.i(): T = value
fun <T> MutableStateFlow<T>.h(expect: T, update: T): Boolean = compareAndSet(expect, update)

val NovelReaderViewModel.uiState: MutableStateFlow<NovelState> get() = _state
val NovelReaderViewModel.context: Context get() = getApplication<Application>()

fun NovelReaderViewModel.Companion.toSourceItem(entity: NovelSourceEntity): SourceOption = toOption(entity)

/**
 * One chapter of downloadAllChapters: fetched (and so cached) while it holds one of [permits], then the
 * book's cached count read again. A chapter that fails stays uncached and the others go on.
 */
internal suspend fun downloadSingleChapter(
    book: Book,
    chapter: BookChapter,
    permits: Semaphore,
    completedCount: AtomicInteger,
    viewModel: NovelReaderViewModel,
    source: BookSource,
    chapters: List<BookChapter>,
    listIndex: Int,
    onProgress: Int,
): Any {
    permits.withPermit {
        runCatching { viewModel.fetchContent(source, book, chapter, chapters.getOrNull(listIndex + 1)?.url) }
    }
    completedCount.incrementAndGet()
    viewModel.updateCacheStatus(book, chapters)
    return Unit
}

/** Counts the shown book's cached chapters again (task 6). */
fun NovelReaderViewModel.updateCacheStatus(book: Book, chapters: List<BookChapter>) {
    // A count still running is dropped, so an older count can't finish last and leave the count short.
    cacheCountJob?.cancel()
    cacheCountJob = viewModelScope.launch(block = NovelSuspendTask(this, book, chapters, null, 6) as suspend CoroutineScope.() -> Unit)
}

/** The shelf entry of a book (task 5); COROUTINE_SUSPENDED while the database is read. */
fun ExecutorHolder.findShelfBook(bookUrl: String, origin: String, continuation: Continuation<*>): Any? =
    suspend { NovelDatabase.getInstance(context).shelfDao().find(bookUrl, origin) }
        .startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

/** The enabled sources with their groups (task 0); no default keywords are stored. */
data class SourceLoadResult(
    val sources: List<BookSource>,
    val keywords: List<String>,
    val groups: List<String>,
    val activeGroup: String?,
)

/** The sources after one was deleted (task 1); deleted tells whether it was there. */
data class SourceDeleteResult(
    val sources: List<BookSource>,
    val entities: List<NovelSourceEntity>,
    val groups: List<String>,
    val activeGroup: String?,
    val deleted: Boolean,
)

/** A search result opened: the book, its chapters and its shelf entry, if any (task 4). */
data class BookDetailResult(
    val book: Book,
    val chapters: List<BookChapter>,
    val shelfEntity: NovelShelfEntity?,
    val inShelf: Boolean,
)

private fun groupsOf(sources: List<BookSource>): List<String> =
    sources.flatMap { it.bookSourceGroup.orEmpty().split(',') }.map { it.trim() }.filter { it.isNotEmpty() }.distinct()

/** Loads the enabled sources (task 0's work, on the IO dispatcher). */
fun ViewModelIoTask(vm: NovelReaderViewModel, completion: Continuation<Any?>?, kind: Int): suspend CoroutineScope.() -> Any? = {
    val sources = BuiltinSources.bookSources(vm.context)
    SourceLoadResult(sources, emptyList(), groupsOf(sources), null)
}

/** After the sources are loaded (task 0): the source list rows from the database. */
fun ViewModelLaunchTask(kind: Int, completion: Continuation<Any?>?, vm: NovelReaderViewModel): suspend CoroutineScope.() -> Unit = {
    val entities = NovelDatabase.getInstance(vm.context).sourceDao().getAll()
    vm.uiState.update { it.copy(sourceItems = entities.map { entity -> NovelReaderViewModel.toOption(entity) }) }
}

/** Deletes a stored source by its url (task 1's work). */
fun DeleteSourceTask(vm: NovelReaderViewModel, key: String, completion: Continuation<Any?>?): suspend CoroutineScope.() -> Any? = {
    val dao = NovelDatabase.getInstance(vm.context).sourceDao()
    val existed = dao.getAll().any { it.sourceUrl == key }
    dao.delete(key)
    val sources = BuiltinSources.bookSources(vm.context)
    SourceDeleteResult(sources, dao.getAll(), groupsOf(sources), null, existed)
}

/** Reads a search result's book page and table of contents, and its shelf entry (task 4's work). */
fun LoadBookDetailTask(source: BookSource, result: SearchBook, vm: NovelReaderViewModel, completion: Continuation<Any?>?): suspend CoroutineScope.() -> Any? = {
    val book = NovelEngine.getBookInfo(source, result.toBook())
    val chapters = NovelEngine.getChapterList(source, book)
    val shelf = vm.chapterCache.getShelfEntry(book.bookUrl, book.origin)
    BookDetailResult(book, chapters, shelf, shelf != null)
}

/** How many of the chapters have their content cached (task 6's work). */
fun CountCachedChaptersTask(book: Book, chapters: List<*>, completion: Continuation<Any?>?, kind: Int): suspend CoroutineScope.() -> Any? = {
    chapters.count { BookHelp.getContent(book, it as BookChapter) != null }
}
