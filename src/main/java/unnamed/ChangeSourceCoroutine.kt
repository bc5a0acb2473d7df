/*
 * Switches a novel to another book source and writes the outcome into the view model's state flow.
 * start launches run in the view model's scope, and run receives that scope so it can check for
 * cancellation. The state first shows loading with no message, then content is fetched on the IO
 * dispatcher. Finally the state shows one of three results: a no-chapters message, the detail
 * screen with the new book data, or an error message. Cancellation is rethrown instead of being
 * turned into a message.
 */
package unnamed

import com.renviro.browser.R
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.CancellationException
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class ChangeSourceCoroutine(
    private val viewModel: NovelReaderViewModel,
    private val bookSource: BookSource,
    private val searchBook: SearchBook,
    private val keyword: String,
    private val refreshChapters: Boolean,
    private val book: Book,
    private val keepProgress: Boolean,
    private val progress: Float,
){
    /** Runs the change in the view model's scope (NovelActivityHandler kind 3). */
    fun start(): Job = viewModel.viewModelScope.launch { run(this) }

    suspend fun run(scope: CoroutineScope) {
        val stateFlow = viewModel._state
        val app = viewModel.getApplication<android.app.Application>()

        stateFlow.update {
            it.copy(
                loading = true,
                message = null,
            )
        }

        try {
            val result = withContext(Dispatchers.IO) {
                viewModel.getContentSafely(
                    source = bookSource,
                    oldBook = book,
                    target = searchBook,
                    searchKey = keyword,
                    refreshChapters = refreshChapters,
                    keepProgress = keepProgress,
                    preservedKeepProgress = progress,
                )
            }
            // If the scope was cancelled while the fetch ran, this throws CancellationException,
            // which the first catch rethrows, so the state is left as it was and no result is
            // written.
            scope.ensureActive()
            if (result == null) {
                stateFlow.update {
                    it.copy(
                        loading = false,
                        message = app.getString(R.string.novel_change_source_no_chapters),
                    )
                }
            } else {
                // A non-null result navigates to the detail screen and clears loading, and inShelf
                // is set from the refreshChapters argument.
                stateFlow.update {
                    it.copy(
                        screen = NavDestination.DETAIL,
                        loading = false,
                        shelf = result.shelf,
                        history = result.history,
                        inShelf = refreshChapters,
                        toast = app.getString(R.string.novel_change_source_ok),
                        book = result.book,
                        chapters = result.chapters,
                        chapterIndex = result.chapterIndex,
                    )
                }
            }
        } catch (error: CancellationException) {
            // CancellationException is a subclass of Exception, so without this clause the catch
            // below would swallow cancellation and show it as a load error.
            throw error
        } catch (error: Exception) {
            // When the exception has no message, the generic load-failed string is shown instead.
            stateFlow.update {
                it.copy(
                    loading = false,
                    message = error.message ?: app.getString(R.string.novel_load_failed),
                )
            }
        }
    }

}
