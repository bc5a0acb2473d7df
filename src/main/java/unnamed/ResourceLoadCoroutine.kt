/*
 * Suspend helpers that run loading work on the IO dispatcher and apply the results: secure DNS
 * results go to a fragment's adapter, and discover data comes from a cached snapshot or a fresh
 * load.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runBackgroundTask(
    task: (Boolean) -> Any?,
    force: Boolean
): Any? = withContext(Dispatchers.IO) { task(force) }

internal suspend fun loadForSecureDns(
    fragment: SecureDnsFragment,
    forceRefresh: Boolean
) {
    try {
        val result = withContext(Dispatchers.IO) { DnsResolver.queryAll(forceRefresh) }
        // The list is only updated while the fragment's view is at least started.
        if (fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // Each entry's second flag is set only when its host equals the fragment's filter
            // query, ignoring case; the first flag is always false.
            val mapped = (result.results as List<DnsResponse>).mapTo(ArrayList<DnsEntry>()) { entry ->
                DnsEntry(
                    entry.host,
                    entry.url,
                    entry.reachable,
                    entry.latency,
                    false,
                    entry.host.equals(fragment.filterQuery, ignoreCase = true),
                    entry.note
                )
            }
            val sorted = SecureDnsFragment.markFastest(mapped).sortedWith(fragment.sorter)
            fragment.adapter.setItems(sorted)
        }
    } finally {
        // In finally, so the loading state clears even when the query throws or the view isn't
        // started.
        fragment.setLoading(false)
    }
}

internal suspend fun loadMusicSettings(
    repository: MusicSearchViewModel,
    forceRefresh: Boolean
) {
    val app: Application = repository.context
    if (!forceRefresh) {
        var cache: DiscoverSnapshot? = DiscoverCache.snapshot
        // A snapshot without a positive save time counts as missing; a failed read of the stored
        // copy also gives null.
        if (cache == null || cache.savedAt <= 0L) cache = null
        if (cache == null) {
            cache = withContext(Dispatchers.IO) { runCatching { RemotePlaylistSync(app).readDiscover() }.getOrNull() }
        }
        if (cache != null) {
            val now = System.currentTimeMillis()
            if (cache.tracks.isNotEmpty() || cache.playlists.isNotEmpty()) {
                val age = now - cache.savedAt
                // A non-empty cache younger than six hours is used without refreshing.
                if (age < 21_600_000L && age >= 0L) {
                    repository.applyDiscoverCache(cache)
                    return
                }
            }
            // An empty or stale cache is still shown before refreshing; e.g. one saved seven hours
            // ago gives age 25,200,000 ≥ 21,600,000, so it lands here.
            repository.applyDiscoverCache(cache)
            repository.loadDiscover(false)
            return
        }
    }
    repository.loadDiscover(true)
}

internal suspend fun loadFiltered(
    list: ArrayList<String>,
    forceRefresh: Boolean
) = DnsResolver.resolveAll(list, forceRefresh)
