package unnamed

import android.app.Application
import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.app.data.novel.NovelShelfEntity
import com.renviro.app.ui.music.MusicPlaybackService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/** The names the music search helpers (MusicSearchCoroutine) use for the screen's types. */
typealias MusicTrack = FavoriteSong
typealias MusicSearchUiState = MusicState
typealias MusicRepository = RemotePlaylistSync
typealias MusicSearchViewModel = MusicViewModel

typealias PlaylistDetail = IppPlaylistDetail

val MusicViewModel.playlistRepository: RemotePlaylistSync get() = searchRepository

/** Kind 0: the song's leftover files go (MusicPlaybackService.cleanupTrack) before it is loaded again. */
suspend fun musicSearchCoroutine(kind: Int, service: MusicPlaybackService, track: FavoriteSong): Any? =
    if (kind == 0) service.cleanupTrack(track) else null

/** Kind 5 (posted before a song is loaded again): its address is asked anew from the first source script. */
class ServiceTask(private val service: MusicPlaybackService, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 5) service.retryCount = 0
    }
}

/** A state flow's value as Java reads it (MusicScrollListener: `current()`). */
class StateCell<T>(private val flow: StateFlow<T>) {
    fun current(): T = flow.value
}

/** A view model's read side: its [flow] (MusicScrollListener: `state.flow.current()`). */
class StateView<T>(@JvmField val flow: StateCell<T>)

/** Kind 6 (MusicScrollListener): loads the next page of the search the screen shows. */
class MusicLoadTask(
    private val viewModel: MusicViewModel,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 6) viewModel.searchRepository.searchMore()
    }
}

/** The song's platform (its source's short name, e.g. "kw"). */
val FavoriteSong.platform: String get() = source

/** The song's id on its platform. */
val FavoriteSong.songId: String get() = songmid

/** A download record is known by its track key. */
val MusicDownloadEntity.id: String get() = trackKey

val MusicSearchViewModel.repository: RemotePlaylistSync get() = searchRepository

fun MusicSearchViewModel.trackKey(track: FavoriteSong): String = SongKeys.trackKey(track)

fun MusicSearchViewModel.buildStatusText(count: Int, hasMore: Boolean, loadingMore: Boolean): String =
    resultSummary(count, hasMore, loadingMore)

/** Keeps the search as the session's last one, so a reopened screen shows it again. */
fun MusicSearchViewModel.rememberSearchResults(
    source: MusicSearchSource,
    query: String,
    results: List<FavoriteSong>,
    page: Int,
    hasMore: Boolean,
) {
    MusicSearchSession.source = source.name
    MusicSearchSession.query = query
    MusicSearchSession.page = page
    MusicSearchSession.hasMore = hasMore
    MusicSearchSession.hasSearched = true
    MusicSearchSession.results = results
}

/** The book's id on the shelf (its address) and the source it was read from. */
val NovelShelfEntity.bookId: String get() = bookUrl
val NovelShelfEntity.sourceId: String get() = origin
