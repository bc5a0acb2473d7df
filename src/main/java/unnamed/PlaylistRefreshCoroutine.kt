/*
 * Performs one of three playlist operations on MusicSearchViewModel, chosen by caseId, with
 * timestamp used as the playlist id. Case 1 deletes by re-entering this class as case 0 on the IO
 * dispatcher. Back on the caller's context, it clears the detail if that playlist was selected and
 * then reloads the list. The remaining case maps the playlist on IO and writes the detail into
 * uiStateFlow in a single update.
 */
package unnamed

import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class PlaylistRefreshCoroutine(
    private val repository: MusicSearchViewModel,
    private val timestamp: Long,
    private val caseId: Int,
) {
    suspend fun run() {
        when (caseId) {
            0 -> {
                // Runs on the caller's context; case 1 moves it onto IO.
                repository.searchRepository.deletePlaylist(timestamp)
            }

            1 -> {
                withContext(Dispatchers.IO) {
                    PlaylistRefreshCoroutine(repository, timestamp, 0).run()
                }
                val currentState = repository.uiStateFlow.value
                // Read after the delete finishes, so the detail is cleared only when the removed
                // playlist is the one open.
                if (currentState.selectedPlaylistId == timestamp) {
                    repository.clearDetail()
                }
                repository.loadPlaylists()
            }

            else -> {
                val mappedPlaylist = withContext(Dispatchers.IO) {
                    PlaylistItemMapper(repository, timestamp).invoke(this)
                }
                // A null mapping leaves the UI state untouched, including isLoadingDetail.
                if (mappedPlaylist == null) {
                    return
                }

                val filteredTracks = mappedPlaylist.first
                val metadata = mappedPlaylist.second
                val playlistUpdateCount = mappedPlaylist.third

                // A blank or missing description becomes null. The subtitle is null for an empty
                // track list; for three tracks it is the track-count string formatted with 3.
                repository.uiStateFlow.update { current ->
                    current.copy(
                        tab = SearchTab.MY_PLAYLISTS,
                        detailTracks = filteredTracks,
                        errorMessage = null,
                        selectedPlaylistId = timestamp,
                        detailTitle = metadata?.name,
                        detailDescription = metadata?.description?.toString()?.trim()?.takeIf { it.isNotEmpty() },
                        isLoadingDetail = false,
                        libraryMessage = null,
                        detailSubtitle = filteredTracks.takeIf { it.isNotEmpty() }?.let {
                            repository.context.getString(R.string.music_playlist_track_count, it.size)
                        },
                        detailExtras = playlistUpdateCount
                    )
                }
            }
        }
    }
}
