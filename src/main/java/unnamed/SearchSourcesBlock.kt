package unnamed

import com.renviro.novel.NovelEngine
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Searches every source at once. A failing source gives no hits instead of failing the search;
 * hits whose name does not contain the keyword are dropped.
 */
class SearchSourcesBlock(
    private val sources: List<Any?>,
    private val host: NovelReaderViewModel,
    private val query: String,
) : suspend (CoroutineScope) -> List<Any?> {
    override suspend fun invoke(scope: CoroutineScope): List<Any?> {
        val jobs = sources.map { source ->
            scope.async {
                val found = try {
                    NovelEngine.search(source as BookSource, query)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    emptyList<SearchBook>()
                }
                found.filter { it.name.startsWith(query, true) || it.name.contains(query, true) }
            }
        }
        return jobs.awaitAll().flatten()
    }
}
