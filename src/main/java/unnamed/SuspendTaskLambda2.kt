/*
 * Runs one of several jobs, chosen by an integer tag fixed at construction, as a suspend function
 * taking a coroutine scope. Inputs are kept in untyped slots plus an integer chapter index, and
 * invoke casts them back to the types its branch expects, so a tag paired with the wrong arguments
 * fails with a ClassCastException at run time. The daemon and settings branches hold a mutex owned
 * by the object passed in for the whole of their work.
 */
package unnamed

import android.app.Application
import android.content.ComponentCallbacks
import android.net.Uri
import android.provider.OpenableColumns
import com.renviro.app.ech.EchDaemonService
import com.renviro.browser.R
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

// Suspend tasks selected by taskType: ECH daemon control, novel import, chapter prefetch and download, saving a setting.
class SuspendTaskLambda2 private constructor(
    private val taskType: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val extra: Any?,
    private val fifth: Int = 0
) : suspend (CoroutineScope) -> Any? {

    /**
     * Always builds tag 3; index is the position of chapter within chapters and is used to find
     * the following chapter.
     */
    constructor(source: BookSource, book: Book, chapter: BookChapter, chapters: List<BookChapter>, index: Int) :
        this(3, source, book, chapter, chapters, null, index)

    /**
     * Serves tags 1 and 2, which read first and third in opposite roles: tag 1 expects a
     * NovelViewModel first and an Application third, tag 2 the reverse.
     */
    constructor(first: Any?, uri: Uri, third: Any?, taskType: Int) :
        this(taskType, first, uri, third, null, null)

    /**
     * Tag 0 expects an EchDaemonService here; any tag outside 0 to 4 takes the else branch and
     * expects a SettingsFragment instead.
     */
    constructor(callbacks: ComponentCallbacks, action: String, taskType: Int) :
        this(taskType, callbacks, action, null, null, null)

    /**
     * Always tag 4; vm lands in the fourth slot and source in extra.
     */
    constructor(
        chapters: List<BookChapter>,
        book: Book,
        counter: AtomicInteger,
        vm: NovelViewModel,
        source: BookSource,
        index: Int
    ) : this(4, chapters, book, counter, vm, source, index)

    override suspend fun invoke(scope: CoroutineScope): Any? = when (taskType) {
        0 -> {
            val service = first as EchDaemonService
            val action = second as String
            service.mutex.withLock {
                // Any action other than the restart action only ensures the daemon runs; the lock
                // keeps a restart and a start from overlapping.
                if (action == "com.renviro.app.ech.ACTION_RESTART_ECH") service.restartEch() else service.ensureRunning()
            }
            Unit
        }
        1 -> {
            val vm = first as NovelViewModel
            val uri = second as Uri
            val app = third as Application
            // Falls back to the URI's last path segment when the query gives no row, a null or a
            // blank name, so the name can end up empty.
            val name = vm.context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment.orEmpty()
            // Rejects files over 20 MiB, 20971520 bytes, before reading; if no descriptor opens,
            // the check is skipped.
            val sizeCheckError = app.contentResolver.openAssetFileDescriptor(uri, "r")?.use { fd ->
                if (fd.length > 20 * 1024 * 1024) app.getString(R.string.novel_import_too_large) else null
            }
            if (sizeCheckError != null) throw IllegalArgumentException(sizeCheckError)
            // The whole file is read into memory; a null stream becomes an IllegalStateException.
            val bytes = app.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IllegalStateException(app.getString(R.string.novel_import_failed))
            // EPUB by extension, or a zip archive that carries the EPUB container descriptor
            val isEpub = name.endsWith(".epub", true) || bytes.size >= 4 &&
                bytes[0] == 'P'.code.toByte() &&
                bytes[1] == 'K'.code.toByte() &&
                ZipReader.readEntries(bytes).keys.any { it.equals("META-INF/container.xml", true) }
            val format = if (isEpub) "epub" else "txt"
            val imported = when {
                isEpub -> vm.chapterCache.importEpub(name, bytes)
                else -> vm.chapterCache.importTxt(name, bytes)
            }
            // A book with no stored chapter index counts as one chapter.
            val contentCount = ChapterIndexStore(Objects.requireNonNull(vm.chapterCache.context))
                .read(imported.id)?.chapters?.size ?: 1
            NovelImportResult(imported, contentCount, vm.chapterCache.loadIndex(), format)
        }
        2 -> {
            val vm = first as Application
            val u = second as Uri
            val app = third as NovelViewModel
            // Decodes as UTF-8 whatever the file's real encoding.
            val text = vm.contentResolver.openInputStream(u)?.use { input ->
                input.bufferedReader(Charsets.UTF_8).readText()
            } ?: throw IllegalStateException(vm.getString(R.string.novel_import_failed))
            val added = app.chapterCache.importFromText(text)
            val refreshed = app.chapterCache.refreshList()
            AddedChapters(added, refreshed, app.chapterCache.refreshState())
        }
        3 -> {
            val source = first as BookSource
            val book = second as Book
            val chapter = third as BookChapter
            val chapters = fourth as List<BookChapter>
            // Cancellation during this wait throws outside runCatching, so the fetch never starts.
            delay(20_000)
            runCatching {
                // For the last chapter, index fifth + 1 is out of range and the next URL passed is
                // null; the fetched content and any failure are discarded.
                val after = chapters.getOrNull(fifth + 1)
                NovelEngine.getContent(source, book, chapter, after?.url)
            }
            Unit
        }
        4 -> {
            val chapters = first as List<BookChapter>
            val book = second as Book
            val counter = third as AtomicInteger
            val vm = fourth as NovelViewModel
            val source = extra as BookSource
            // Suspends until all child work in the new scope finishes, with a fresh limiter built
            // with 2 on every run.
            coroutineScope(ChapterDownloadLambda(chapters, book, ConcurrencyLimiter(2), counter, vm, source, fifth))
        }
        else -> {
            val app = first as SettingsFragment
            val next = second as String
            app.lineHelperMutex.withLock {
                val trimmed = next.trim()
                // Uses the trimmed input when normalization returns null.
                val host = RemoteConfigCache.normalizeHostUrl(trimmed) ?: trimmed
                // The proxy restart runs only after this write returns, still under the lock.
                withContext(app.settingsRepo.ioDispatcher, SettingsWriteLambda(host, 3))
                ProxyRules.restart(app.D().applicationContext)
            }
            true
        }
    }
}
