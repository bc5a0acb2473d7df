/*
 * Runs a novel search across the view model's book sources and publishes the results through its
 * state flow. First it marks the state as loading, then it collects hits on the IO dispatcher and
 * sorts them against the query. Last, it records whether any hits were found in an analytics
 * event.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * 在给定的书源中收集搜索结果。
 */
suspend fun runNovelSearchPrefetch(sources: List<Any?>, host: NovelReaderViewModel, query: String): List<Any?> =
    coroutineScope(SearchSourcesBlock(sources, host, query))

/**
 * 标记为搜索中，在 IO 调度器上收集结果，排序后发布，并上报是否有结果。
 */
suspend fun runNovelSearch(host: NovelReaderViewModel, query: String) {
    // Before the search, earlier results, the selected book, the detail view and the selected keys
    // are cleared, so the UI shows an empty loading list.
    val stateFlow = host._state
    stateFlow.update {
        it.copy(
            kind = NavDestination.SEARCH,
            query = query,
            loading = true,
            results = emptyList(),
            showResults = true,
            selectedBook = null,
            showDetail = false,
            selectedKeys = emptySet()
        )
    }
    val sources = host.bookSources
    // coroutineScope returns only after every child coroutine started for the sources has
    // finished.
    val hits = withContext(Dispatchers.IO) { runNovelSearchPrefetch(sources, host, query) }
    Log.i(
        "NovelSearch", "search done q=$query hits=${hits.size} " +
            "sources=${sources.size}/${host.bookSources.size}"
    )
    stateFlow.update {
        it.copy(
            kind = null,
            loading = false,
            results = if (hits.size <= 1) hits else hits.sortedWith(SearchHitComparator(query))
        )
    }
    val app = host.getApplication<android.app.Application>()
    val ok = hits.isNotEmpty()
    Log.i("NovelSearch", "novel_search has_hits=${if (ok) 1 else 0}")
    // The flag is sent as a long, 1 or 0.
    val bundle = Bundle().apply { putLong("has_hits", if (ok) 1L else 0L) }
    FirebaseAnalytics.getInstance(app).logEvent("novel_search", bundle)
}
