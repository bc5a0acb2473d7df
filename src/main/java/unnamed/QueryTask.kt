package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A novel search launched in the view model's scope (NovelActivityHandler kind 5): kind 3 searches [query] in every enabled source. */
class QueryTask(
    private val viewModel: NovelReaderViewModel,
    private val query: String,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        if (kind == 3) scope.launch { runNovelSearch(viewModel, query) }
        return Unit
    }
}
