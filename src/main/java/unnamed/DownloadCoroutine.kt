/*
 * Helpers that route chat search history and music playlist work through repositories.
 * removePlaylistTrack deletes the track on the IO dispatcher before it touches UI state, then
 * refreshes whichever view is affected. syncPlaylistRemote gives syncPlaylist a fetch callback
 * bound to the calling scope and a completion callback, and turns any thrown error into a Result.
 */
package unnamed

import android.app.Application
import android.content.Context
import com.renviro.app.download.DownloadEntity
import com.renviro.app.ui.ai.ChatGptActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatGptActivity.saveSearchHistory(
    conversationId: Long,
    sources: ArrayList<WebSearchSource>,
    answer: String
) = historyRepo.saveSearchResult(conversationId, sources, answer, currentModel().name)

internal suspend fun MusicSearchViewModel.removePlaylistTrack(
    playlistId: Long,
    onResult: (Boolean) -> Unit,
    song: FavoriteSong
) {
    withContext(Dispatchers.IO) {
        playlistRepository.removePlaylistTrack(playlistId, song)
    }
    // Reloading the open playlist updates the track list on screen; any other playlist needs only
    // the overview refreshed. onResult(true) is reached only if the removal did not throw.
    if (uiStateFlow.value.selectedPlaylistId == playlistId) {
        openPlaylist(playlistId)
    } else {
        refreshPlaylists()
    }
    onResult(true)
}

internal suspend fun CoroutineScope.syncPlaylistRemote(
    viewModel: MusicSearchViewModel,
    playlistId: Long,
    application: Application
): Result<PlaylistDetail> {
    // Anything thrown while syncPlaylist runs, including from either callback, becomes a failed
    // Result instead of propagating to the caller.
    return runCatching {
        viewModel.playlistRepository.syncPlaylist(
            playlistId,
            { viewModel.fetchRemotePlaylist(this@syncPlaylistRemote, application) },
            { viewModel.onPlaylistSynced(playlistId) }
        )
    }
}
