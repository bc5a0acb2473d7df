package unnamed

import android.content.Context
import com.renviro.app.BrowserApp
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.CachedBookIndex
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

// The names SuspendTaskLambda2 (the novel import, source import and caching tasks, the VPN line save) uses.

/** The novel view model. */
typealias NovelViewModel = NovelReaderViewModel

/** kotlinx's Semaphore: at most [permits] chapters are fetched at once. */
fun ConcurrencyLimiter(permits: Int): Semaphore = Semaphore(permits)

/** The settings screen that saves a VPN line (the line list). */
typealias SettingsFragment = ProbeListFragment

/** The chapter index (toc.json) the chapter cache keeps beside a book's chapters, read by the book's id (its URL). */
class ChapterIndexStore(@Suppress("UNUSED_PARAMETER") context: Context) {
    fun read(id: String): ChapterIndex? = BookHelp.loadToc(Book(bookUrl = id))?.let { ChapterIndex(it) }
}

/** A book's chapter index. */
class ChapterIndex(val chapters: List<BookChapter>)

/** A book's id in the chapter cache. */
val Book.id: String get() = bookUrl

/** An imported book: the book, its chapter count, the chapter cache's books after it, and "epub" or "txt". */
data class NovelImportResult(val book: Book, val chapterCount: Int, val cachedBooks: List<CachedBookIndex>, val format: String)

/** Book sources imported from text: how many were stored, the sources searched now, and the stored source rows. */
data class AddedChapters(val added: Int, val sources: List<BookSource>, val sourceItems: List<SourceOption>)

/** Caches [chapters] of [book], [limiter]'s permits at a time, counting each cached one in [counter] (downloadAllChapters). */
class ChapterDownloadLambda(
    private val chapters: List<BookChapter>,
    private val book: Book,
    private val limiter: Semaphore,
    private val counter: AtomicInteger,
    private val vm: NovelReaderViewModel,
    private val source: BookSource,
    private val onProgress: Int,
) : suspend (CoroutineScope) -> List<Any> {
    override suspend fun invoke(scope: CoroutineScope): List<Any> =
        downloadAllChapters(scope, chapters, book, limiter, counter, vm, source, onProgress)
}

/** One VPN line save runs at a time. */
private val vpnLineMutex = Mutex()

internal val ProbeListFragment.lineHelperMutex: Mutex get() = vpnLineMutex

internal val SettingsRepository.ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO

/** The fragment's activity. */
internal fun ProbeListFragment.D() = requireActivity()

/** Writes a setting: kind 3 the VPN line. */
class SettingsWriteLambda(private val value: String, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 3) SettingsRepository(BrowserApp.instance).update { it.copy(vpnLineId = value) }
    }
}
