/*
 * Suspend helpers that apply user choices and load reader data. The consent helper saves its flag
 * before it starts or clears analytics. The reader loader fetches book detail on the IO dispatcher
 * and then publishes it into _state. The DNS and VPN helpers read settings once with first(),
 * switch only when the chosen host differs, then refresh the adapter filter and show a toast.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.renviro.app.data.novel.NovelDatabase
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.ui.music.MusicPlaybackService
import com.renviro.browser.R
import io.legado.app.data.entities.Book
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Failures from the preferences or from AnalyticsManager2 are logged under AnalyticsRuntime and
 * not rethrown.
 */
internal suspend fun setAnalyticsConsent(context: Context, enabled: Boolean) {
    try {
        val app = context.applicationContext
        val prefs = app.getSharedPreferences("analytics_consent", android.content.Context.MODE_PRIVATE)
        if (enabled) {
            // 用户主动同意：先落盘、再启动
            prefs.edit().putBoolean("enabled", true).apply()
            AnalyticsManager2.startAnalytics(context)
        } else {
            // 用户关闭同意：先落盘，再清除分析数据
            prefs.edit().putBoolean("enabled", false).apply()
            AnalyticsManager2.clearAnalyticsData(context)
        }
    } catch (_: Throwable) {
        android.util.Log.w("AnalyticsRuntime", "setConsent failed")
    }
}

internal suspend fun MusicPlaybackService.resolveMusicFile(
    favorite: FavoriteSong,
    allowProxyFallback: Boolean
): Result<File> {
    // Any other Throwable becomes a failed Result instead of propagating; cancellation is rethrown.
    return runCatching {
        // A null from resolveAudioFile fails checkNotNull, so the caller gets a failed Result
        // holding IllegalStateException, not a success with null.
        checkNotNull(resolveAudioFile(favorite))
    }.onFailure { if (it is CancellationException) throw it }
}

internal suspend fun NovelReaderViewModel.loadNovelBook(
    shelf: NovelShelfEntity,
    book: Book?,
    restoreFontSize: Boolean
) {
    // Loading is set and any old message is cleared before the IO fetch, so the UI shows loading
    // while the fetch runs.
    _state.update { it.copy(loading = true, message = null) }
    val (detail, inShelf) = withContext(Dispatchers.IO) { fetchBookDetail(shelf) }
    if (detail != null && detail.chapters.isNotEmpty()) {
        val chapters = detail.chapters
        // The non-empty check above keeps this range valid. A saved index of 12 with 10 chapters
        // clamps to 9, and a negative index clamps to 0.
        val currentIndex = shelf.chapterIndex.coerceIn(0, chapters.size - 1)
        // With restoreFontSize the current screen is kept and the clamped chapter is opened next;
        // otherwise it goes to DETAIL with no paragraphs.
        _state.update {
            it.copy(
                screen = if (restoreFontSize) it.screen else NavDestination.DETAIL,
                loading = false,
                inShelf = inShelf,
                book = detail.book,
                chapters = chapters,
                chapterIndex = currentIndex,
                paragraphs = emptyList()
            )
        }
        if (restoreFontSize) {
            openChapter(currentIndex)
        }
    } else {
        // This branch uses the caller's book and the unclamped saved index.
        _state.update {
            it.copy(
                screen = NavDestination.DETAIL,
                loading = false,
                inShelf = inShelf,
                message = app.getString(R.string.novel_no_chapters),
                book = book,
                chapters = emptyList(),
                chapterIndex = shelf.chapterIndex,
                paragraphs = emptyList()
            )
        }
    }
}

/**
 * Saves the inShelf flag first, then returns the chapters and progress from cacheManager as a
 * pair; it assumes cacheManager.db is a NovelDatabase.
 */
internal suspend fun NovelReaderViewModel.loadCachedChapters(
    bookUrl: String,
    inShelf: Boolean
): Pair<Any?, Any?> {
    (cacheManager.db as NovelDatabase).shelfDao().updateInShelf(bookUrl, inShelf)
    val chapters = cacheManager.loadChapters()
    val progress = cacheManager.loadProgress()
    return chapters to progress
}

internal suspend fun SecureDnsFragment.applySecureDns(host: String, label: String, enabled: Boolean) {
    // A blank stored host falls back to the built-in address. Choosing the same trimmed host only
    // refreshes the filter and shows the already-selected toast.
    val defaultHost = (settingsRepo.settings.first().host.trim()).ifEmpty { "https://doh.example/dns-query" }
    val selectedHost = host.trim()
    if (selectedHost == defaultHost) {
        filterQuery = label
        adapter.applyFilter(label)
        Toast.makeText(requireContext(), R.string.secure_dns_already_selected, Toast.LENGTH_SHORT).show()
        return
    }

    // A false result from switchSecureDns is handled like a repeat selection.
    val changed = withContext(SettingsSwitchContext) { switchSecureDns(selectedHost) }
    if (!changed) {
        filterQuery = label
        adapter.applyFilter(label)
        Toast.makeText(requireContext(), R.string.secure_dns_already_selected, Toast.LENGTH_SHORT).show()
        return
    }

    filterQuery = label
    adapter.applyFilter(label)

    // The filter is applied even when the view is below STARTED, but the toast is skipped; enabled
    // picks the unavailable message, formatted with label.
    if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        val messageRes = if (enabled) {
            R.string.secure_dns_switched_unavailable_toast
        } else {
            R.string.secure_dns_switched_toast
        }
        Toast.makeText(
            requireContext(),
            requireContext().resources.getString(messageRes, label),
            Toast.LENGTH_SHORT
        ).show()
    }
}

internal suspend fun ProbeListFragment.applyVpnLine(host: String, enabled: Boolean) {
    val currentHost = settingsRepo.settings.first().vpnUrl
    // Falls back to the trimmed input when no HTTPS line address can be derived.
    val selectedHost = RemoteConfigCache.normalizeHostUrl(host) ?: host.trim()
    if (RemoteConfigCache.isSameHost(selectedHost, currentHost)) {
        baseUrl = selectedHost
        adapter.applyFilter(baseUrl)
        Toast.makeText(requireContext(), R.string.vpn_line_already_selected, Toast.LENGTH_SHORT).show()
        return
    }

    val changed = withContext(SettingsSwitchContext + Dispatchers.IO) { switchVpnLine(selectedHost) }
    // Unlike the DNS path, a failed switch returns without updating the filter or showing any
    // toast.
    if (!changed) return

    baseUrl = selectedHost
    adapter.applyFilter(baseUrl)

    if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        val messageRes = if (enabled) {
            R.string.vpn_line_switched_unavailable_toast
        } else {
            R.string.vpn_line_switched_toast
        }
        val context = requireContext()
        // line is null when no listed entry matches selectedHost, and that null is passed to
        // describe.
        val line = buildLineList().firstOrNull { RemoteConfigCache.isSameHost(it.host, selectedHost) }
        Toast.makeText(
            context,
            context.resources.getString(messageRes, describe(context, line)),
            Toast.LENGTH_SHORT
        ).show()
    }
}
