package unnamed

import android.app.Application
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Blocking task work runs on the IO dispatcher; the caller resumes with whatever the task returns.
 */
internal suspend fun runBackgroundTask(
    task: BackgroundTask,
    force: Boolean
): Any? = withContext(Dispatchers.IO) { task.run(force) }

internal suspend fun loadForSecureDns(
    fragment: SecureDnsFragment,
    forceRefresh: Boolean
) {
    try {
        val result = withContext(Dispatchers.IO) { loadDnsServers(forceRefresh) }
        // The list is only updated while the fragment's view is at least started.
        if (fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val mapped = result.results.map { entry ->
                DnsEntry(
                    entry.name,
                    entry.type,
                    entry.address,
                    entry.ttl,
                    false,
                    entry.name.contains(fragment.filterQuery, ignoreCase = true),
                    entry.details
                )
            }
            val sorted = SecureDnsFragment.markFastest(mapped).sortedWith(fragment.sorter)
            fragment.adapter.setItems(sorted)
        }
    } finally {
        // Runs on success, failure and cancellation, so the loading indicator never stays on.
        fragment.setLoading(false)
    }
}

internal suspend fun loadMusicSettings(
    repository: SettingsRepository,
    forceRefresh: Boolean
) {
    val app: Application = repository.application
    if (!forceRefresh) {
        var cache: ResKey? = CachedSettings.current
        // An unusable cache is treated like a missing one, so the stored cache is read instead.
        if (cache == null || !ResKey.isUsable(cache)) cache = null
        if (cache == null) {
            cache = withContext(Dispatchers.IO) { loadSettingsCache(app) }
        }
        if (cache != null) {
            val now = System.currentTimeMillis()
            if (cache.primary.isNotEmpty() || cache.secondary.isNotEmpty()) {
                // A negative age means the cache is stamped in the future, for example after the
                // clock moved back, so it counts as stale.
                val age = now - cache.createdAt
                // A non-empty cache younger than six hours is used without refreshing.
                if (age < 21_600_000L && age >= 0L) {
                    repository.applyCache(cache)
                    return
                }
            }
            // A stale or empty cache is still shown at once, then refreshed with the non-forced
            // flag.
            repository.applyCache(cache)
            repository.refresh(false)
            return
        }
    }
    // Reached when a refresh is forced or no cache could be loaded.
    repository.refresh(true)
}

internal suspend fun loadFiltered(
    list: ArrayList<InspectorProvider>,
    forceRefresh: Boolean
) = BomDetector.isBomDetected(list, forceRefresh)
