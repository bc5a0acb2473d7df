/*
 * Holds the suspending steps behind several screens: merging flows into one channel, adding or
 * updating a home-grid site, toggling ad blocking globally or per host, loading the more-sites
 * list, and refreshing a song's cover. Each step does its I/O on Dispatchers.IO or through
 * suspending repositories, then touches views or activity callbacks on the main thread. The
 * settings step writes both the data store and activity.siteSettings, then pushes a new
 * BlockPolicy to AdBlockRules. SiteTaskContinuation is the entry point for the menu and routes
 * kind 2 to the settings step.
 */
package unnamed

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.renviro.app.MainActivity
import com.renviro.app.ui.EditHomeSiteActivity
import com.renviro.app.ui.MoreSitesActivity
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.app.ui.music.MusicPlaybackService
import com.renviro.browser.R
import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Collects one of the flows into the shared producer; the last one to finish closes it.
internal suspend fun collectFlows(
    flows: Array<out Flow<Any?>>,
    index: Int,
    remaining: AtomicInteger,
    producer: SendChannel<Any?>
) {
    // Each call forwards flows[index] to producer, tagged with its index. The caller must start
    // remaining at flows.size. With 3 flows the count goes 3→2→1→0, and only the last finisher
    // closes the channel. The finally block counts a flow even when it fails or is cancelled.
    try {
        flows[index].collect(ScopedFlowCollector(producer, index))
    } finally {
        if (remaining.decrementAndGet() == 0) {
            producer.close(null)
        }
    }
}

/**
 * A site counts as present when it matches on id, addedAt and url; a missing site is appended and
 * a present one is merged in place.
 */
internal suspend fun updateSiteEntry(activity: EditHomeSiteActivity, refreshHomeShelf: WebsiteQuery) {
    val sites = HomeSiteRepository.loadSites(activity)
    val index = sites.indexOfFirst {
        HomeSiteRepository.isSameSite(it, refreshHomeShelf.id, refreshHomeShelf.addedAt, refreshHomeShelf.url)
    }
    if (index < 0) {
        // A full grid (30 entries) takes no new site, as on the other ways of adding one.
        if (sites.size >= 30) {
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, R.string.menu_grid_home_full, Toast.LENGTH_SHORT).show()
            }
            return
        }
        // The new entry is tagged "user", and the shelf is given at most the first 30 entries.
        sites.add(refreshHomeShelf.toHomeSite().copy(category = "user"))
        HomeSiteSync.sync(activity, refreshHomeShelf.id, refreshHomeShelf.addedAt, refreshHomeShelf.url)
        ShelfUpdater.update(activity.lifecycleScope, activity, sites.take(30))
        withContext(Dispatchers.Main) {
            activity.onSiteAdded()
        }
        return
    }
    val existing = sites[index]
    // The id comes from the first non-null of: the normalized incoming id, the normalized stored
    // id, normalize(null), or a freshly generated id.
    val id = KeyNormalizer.normalize(refreshHomeShelf.id)
        ?: KeyNormalizer.normalize(sites[index].id)
        ?: KeyNormalizer.normalize(null)
        ?: KeyNormalizer.generateId()
    val title = refreshHomeShelf.title
    // Merge rules: a blank incoming title keeps the old title, a stored timestamp wins over
    // addedAt, and the url is always replaced.
    sites[index] = existing.copy(
        id = id,
        title = if (title.isBlank()) sites[index].title else title,
        url = refreshHomeShelf.url,
        timestamp = sites[index].timestamp ?: refreshHomeShelf.addedAt,
        category = "user"
    )
    HomeSiteSync.sync(activity, refreshHomeShelf.id, refreshHomeShelf.addedAt, refreshHomeShelf.url)
    ShelfUpdater.update(activity.lifecycleScope, activity, sites.take(30))
    withContext(Dispatchers.Main) {
        activity.onSiteUpdated()
    }
}

/**
 * A null or blank host flips the global ad-block switch; any other host toggles its whitelist
 * entry.
 */
internal suspend fun resolveSiteSettings(activity: MainActivity, host: String?) {
    if (host == null || host.isBlank()) {
        // No host: toggle ad blocking globally
        val enabled = !activity.siteSettings.adBlockEnabled
        activity.settingsRepo.dataStore.edit { prefs ->
            prefs[SettingsRepository.KEY_AD_BLOCK_ENABLED] = enabled
        }
        activity.siteSettings = activity.siteSettings.copy(adBlockEnabled = enabled)
        val event = if (enabled) "adblock_enabled" else "adblock_disabled"
        val params = Collections.singletonMap("entry", "menu")
        // Analytics failures are swallowed so the policy update below still runs.
        try {
            AnalyticsManager2.trackEvent(activity, event, params)
        } catch (e: Throwable) {
        }
        AdBlockRules.setBlockPolicy(BlockPolicy(enabled, activity.siteSettings.adBlockWhitelist))
    } else {
        // Whitelist the host while ad blocking is on and it isn't listed yet, otherwise remove it
        val settings = activity.siteSettings
        // With ad blocking on and "Foo.Test " not matched, the host is added as "foo.test". If it
        // already matches, or blocking is off, it is removed instead.
        val addToWhitelist = settings.adBlockEnabled && !DomainMatcher.matches(host, settings.adBlockWhitelist)
        val whitelist = if (addToWhitelist) {
            val current = activity.siteSettings.adBlockWhitelist
            val normalized = host.trim().lowercase(Locale.ROOT)
            // A host that is empty after trimming leaves the list unchanged.
            if (normalized.isNotEmpty()) current + normalized else current
        } else {
            SiteWhitelist.remove(host, activity.siteSettings.adBlockWhitelist)
        }
        activity.settingsRepo.saveAdBlockWhitelist(whitelist)
        val updated = activity.siteSettings.copy(adBlockWhitelist = whitelist)
        activity.siteSettings = updated
        AdBlockRules.setBlockPolicy(BlockPolicy(updated.adBlockEnabled, whitelist))
    }
    withContext(Dispatchers.Main) {
        activity.updateBrowserMenu()
    }
}

/**
 * A blank query shows hot sites, drawing from the cache first when it is available; any other
 * query runs a search. The spinner is shown only while nothing is listed.
 */
internal suspend fun searchMoreSites(activity: MoreSitesActivity, query: String) {
    val trimmed = query.trim()
    val searching = trimmed.isNotEmpty()
    (activity.binding.sectionTitle as TextView).text =
        if (searching) activity.getString(R.string.more_sites_search_result)
        else activity.getString(R.string.more_sites_hot_title)
    if (searching) {
        (activity.binding.progressBar as ProgressBar).visibility = View.VISIBLE
        (activity.binding.emptyView as TextView).visibility = View.GONE
    } else {
        // Show cached sites first while the fresh list loads
        val cached: SiteCatalog? = withContext(Dispatchers.IO) {
            activity.loadCachedSites()
        }
        if (cached != null && cached.sites.isNotEmpty()) {
            activity.showSites(cached)
            (activity.binding.progressBar as ProgressBar).visibility = View.GONE
        } else {
            (activity.binding.progressBar as ProgressBar).visibility = View.VISIBLE
            (activity.binding.emptyView as TextView).visibility = View.GONE
        }
    }
    try {
        val result: SiteCatalog = withContext(Dispatchers.IO) {
            if (searching) activity.searchSites(trimmed) else activity.fetchHotSites()
        }
        activity.showSites(result)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The error view appears only when nothing is listed yet, so cached results stay on screen
        // after a failed refresh.
        val items = activity.sitesAdapter?.items
        if (items == null || items.isEmpty()) {
            val message = e.message ?: activity.getString(R.string.more_sites_load_failed)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            (activity.binding.emptyView as TextView).setText(R.string.more_sites_load_failed)
            (activity.binding.emptyView as TextView).visibility = View.VISIBLE
            (activity.binding.recyclerView as SafeRecyclerView).visibility = View.GONE
        }
    } finally {
        (activity.binding.progressBar as ProgressBar).visibility = View.GONE
    }
}

internal suspend fun refreshSongFile(
    generation: Int,
    service: MusicPlaybackService,
    song: FavoriteSong,
    fileName: File
) {
    // The metadata lookup runs on the IO dispatcher. The generation check afterwards drops the
    // result if another load started meanwhile.
    val updated: FavoriteSong = withContext(Dispatchers.IO) {
        SongMetadata.resolve(song)
    }
    // Ignore results that arrive after a newer load has started
    if (generation == service.loadGeneration) {
        val coverUrl = updated.img
        // Only a new, non-blank cover URL triggers any update.
        if (coverUrl != null && !coverUrl.isBlank() && updated.img != song.img) {
            val current = service.playlist.getOrNull(service.currentIndex)
            // The playlist entry is swapped only if the current slot holds the same track key, and
            // a new list is assigned rather than changed in place.
            if (current?.let { SongKeys.trackKey(it) } == SongKeys.trackKey(updated)) {
                val list = service.playlist.toMutableList()
                list[service.currentIndex] = updated
                service.playlist = list
            }
            service.updateNowPlaying { updated }
            val mediaItem = MusicPlayer.instance.state.value.song
            // The file is applied only when the player's current song is this track.
            if (mediaItem?.let { SongKeys.trackKey(it) } == SongKeys.trackKey(updated)) {
                service.applySongFile(updated, fileName, true)
            }
            service.onSongUpdated(updated)
        }
    }
}

/**
 * The menu's site task (MenuActionHandler, menu item 14): kind 2 toggles ad blocking for [arg],
 * the current page's host, or globally when there is none (resolveSiteSettings above).
 */
class SiteTaskContinuation(
    private val kind: Int,
    private val arg: Any?,
    private val target: Any,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only kind 2 is handled; any other kind does nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> resolveSiteSettings(target as MainActivity, arg as String?)
        }
    }
}
