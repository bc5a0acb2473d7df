/*
 * Reads a playlist and its items through the view model's search repository and returns the
 * tracks, the playlist and a map from track key to sync state; any exception from these reads
 * yields null.
 */
package unnamed

import com.renviro.app.data.music.MusicPlaylistEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Loads a playlist with its items; yields null if loading fails.
 */
class PlaylistItemMapper(
    private val viewModel: MusicSearchViewModel,
    private val playlistId: Long,
) : suspend (CoroutineScope) -> Triple<List<FavoriteSong>, MusicPlaylistEntity?, Map<String, String>>? {

    override suspend fun invoke(scope: CoroutineScope): Triple<List<FavoriteSong>, MusicPlaylistEntity?, Map<String, String>>? =
        runCatching {
            val musicSearchRepository = viewModel.searchRepository
            val playlist = musicSearchRepository.getPlaylist(playlistId)
            val items = musicSearchRepository.getPlaylistItems(playlistId)
            val tracks = items.map { it.track }
            // LinkedHashMap keeps item order; a repeated trackKey keeps the later item's state.
            val syncStates = LinkedHashMap<String, String>()
            for (item in items) {
                val entity = item.entity
                // Items without a sync state are recorded as local_only.
                syncStates[entity.trackKey] = entity.itemSyncState ?: "local_only"
            }
            Triple(tracks, playlist, syncStates)
        }.getOrNull()
}
