package unnamed

import android.content.DialogInterface
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import com.renviro.app.ui.novel.NovelActivity
import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The tasks and listeners the reader's toolbar (NovelMenuClickListener) starts.

/** The reader's text size steps (Aa): the toolbar goes to the next one, after the last back to the first. */
object ReaderSettings {
    @JvmField
    val fontScaleSteps = floatArrayOf(0.8f, 1.0f, 1.2f)
}

/**
 * Caches every chapter of [book], two at a time (SuspendTaskLambda2 task 4), while the state says
 * caching runs; then the cached count, and the book's table of contents and details beside the
 * chapters (ChapterCacheTask 0).
 */
class ChapterLoadTask(
    private val vm: NovelReaderViewModel,
    private val chapters: List<BookChapter>,
    private val book: Book,
    private val source: BookSource,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        vm._state.update { it.copy(cacheState = it.cacheState.copy(running = true)) }
        coroutineScope(SuspendTaskLambda2(chapters, book, AtomicInteger(), vm, source, 0))
        vm._state.update { it.copy(cacheState = it.cacheState.copy(running = false)) }
        vm.onChaptersLoaded(book, chapters)
        withContext(Dispatchers.IO, ChapterCacheTask(book, chapters, null, 0) as suspend CoroutineScope.() -> Any?)
    }
}

/** Kind 8: reads [book]'s table of contents from its source again (the toolbar's refresh). */
class LaunchTask(
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val vm: NovelReaderViewModel,
    private val book: Book,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 8) return
        val source = vm.findSource(book.origin) ?: return
        // A site that fails leaves the chapters as they are.
        val chapters = runCatching { withContext(Dispatchers.IO) { NovelEngine.getChapterList(source, book) } }.getOrNull() ?: return
        // A book opened meanwhile keeps its own chapters.
        if (vm._state.value.book != book) return
        vm._state.update { it.copy(chapters = chapters) }
        vm.onChaptersLoaded(book, chapters)
    }
}

/** Saves the reader's settings once the toolbar changed one: kind 8 the theme, kind 12 the page-turn mode. */
class SuspendTask(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val vm: NovelReaderViewModel,
    @Suppress("UNUSED_PARAMETER") value: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { vm.repository.saveReaderSettings(vm._state.value) }
    }
}

/** Saves the reader's settings once the toolbar stepped the text size. */
class FontScaleTask(
    private val vm: NovelReaderViewModel,
    @Suppress("UNUSED_PARAMETER") scale: Float,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { vm.repository.saveReaderSettings(vm._state.value) }
    }
}

/** The source picker's pick: item 0 the built-in source, item n the n-th source of [state]. */
class FilterListener(
    private val state: NovelState,
    private val activity: NovelActivity,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val key = if (item.itemId == 0) "builtin" else state.sources.getOrNull(item.itemId - 1)?.key ?: return false
        activity.viewModel._state.update { it.copy(selectedSource = key) }
        return true
    }
}

/** The shelf's sort: item 0 most recently read first, item 1 by name. */
class SortListener(
    private val activity: NovelActivity,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val sort = if (item.itemId == 1) ShelfSort.NAME else ShelfSort.RECENT
        activity.viewModel._state.update { it.copy(shelfSort = sort) }
        return true
    }
}

/** The delete dialog's yes: the selected shelf books leave the shelf, and selecting ends. */
class DeleteListener(
    private val activity: NovelActivity,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val vm = activity.viewModel
        val keys = vm.state.value.selectedKeys
        activity.lifecycleScope.launch {
            val dao = vm.chapterCache.database.shelfDao()
            keys.forEach { key -> dao.delete(key.substringBefore('\u0000'), key.substringAfter('\u0000')) }
            vm.exitSelection()
        }
    }
}
