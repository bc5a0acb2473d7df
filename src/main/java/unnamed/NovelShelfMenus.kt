/*
 * Turns the novel screen's row menus and source switches into writes to the novel database, then
 * updates the view model's state. The row menus launch their deletes in the activity's lifecycle
 * scope, so that work ends with the activity. ViewModelTask writes the source table first, then
 * reads it again for the screen. CoroutineLauncher and ScopeProvider give callers that pass
 * untyped blocks kotlinx's launch and a view model's scope.
 */
package unnamed

import android.view.MenuItem
import android.widget.PopupMenu
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.ui.novel.NovelActivity
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.CachedBookIndex
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** kotlinx's launch with its defaults (a null context or start takes the default). */
object CoroutineLauncher {
    /**
     * block is cast to a suspend CoroutineScope receiver without a check, and mask is never read.
     * A null context adds nothing to the scope's own context.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block as suspend CoroutineScope.() -> Unit)
}

/** A view model's coroutine scope. */
object ScopeProvider {
    /**
     * viewModelScope is cancelled when the view model is cleared, so anything launched in it ends
     * there.
     */
    @JvmStatic
    fun scopeOf(viewModel: ViewModel): CoroutineScope = viewModel.viewModelScope
}

/** Kind 5: switches the stored source [id] on or off; the sources to search are read again. */
class ViewModelTask(
    private val viewModel: NovelReaderViewModel,
    private val id: String,
    private val checked: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 5) return
        val dao = viewModel.chapterCache.database.sourceDao()
        // A URL with no stored row ends the task with nothing changed. With duplicate URLs, only
        // the first row is switched.
        val entity = dao.getAll().firstOrNull { it.sourceUrl == id } ?: return
        dao.upsert(entity.copy(enabled = checked, updatedAt = System.currentTimeMillis()))
        viewModel.bookSources = BuiltinSources.bookSources(viewModel.context)
        // The rows are read again after the upsert rather than patched in memory, so sourceItems
        // has one option per stored row, with its stored flag.
        val items = dao.getAll().map { NovelReaderViewModel.toOption(it) }
        viewModel._state.update { it.copy(sourceItems = items) }
    }
}

/** A shelf (kind 1) or history (kind 0) row's menu: 0 opens the book's details, 1 removes the row. */
class ShelfMenuListener(
    private val activity: NovelActivity,
    private val entity: NovelShelfEntity,
    private val kind: Int,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val database = activity.viewModel.chapterCache.database
        when (item.itemId) {
            0 -> activity.viewModel.openShelfBook(entity, false)
            // Kind 1 deletes from the shelf table, and any other kind deletes from history, both
            // by bookUrl and origin.
            1 -> activity.lifecycleScope.launch {
                if (kind == 1) database.shelfDao().delete(entity.bookUrl, entity.origin)
                else database.historyDao().delete(entity.bookUrl, entity.origin)
            }
            else -> return false
        }
        // Items 0 and 1 count as handled even though the delete has only been launched.
        return true
    }
}

/** A cached book's menu: 0 opens the book's details, 1 deletes its cached chapters. */
class CacheMenuListener(
    private val activity: NovelActivity,
    private val item: CachedBookIndex,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            0 -> activity.openCached(item)
            1 -> activity.lifecycleScope.launch {
                // Clearing runs on the IO dispatcher, and the cached list is rebuilt only after it
                // returns.
                withContext(Dispatchers.IO) { BookHelp.clearBookByUrl(item.bookUrl) }
                activity.showCachedBooks()
            }
            else -> return false
        }
        return true
    }
}
