package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File

/** An upload that could not send a single song file ("upload failed"), or whose playlist is gone. */
class PlaylistUploadException(message: String) : Exception(message)

/** How a playlist upload went: songs sent, refused by the server, without a file, in all. */
data class PlaylistUploadResult(
    val uploadedCount: Int,
    val failedCount: Int,
    val missingCount: Int,
    val totalCount: Int,
    val alreadySynced: Boolean,
)

val MusicSearchViewModel.app: android.app.Application get() = getApplication()

/**
 * Uploads a local playlist to the playlist API: the remote playlist is created once (its id kept),
 * then each song not yet synced is sent with its downloaded file and the playlist's cover, and
 * marked synced with the server's track id. Songs without a file count as missing.
 */
suspend fun MusicSearchViewModel.uploadPlaylistFiles(playlistId: Long, context: Context): Result<PlaylistUploadResult> = runCatching {
    val database = searchRepository.database
    val playlist = database.playlistDao().getById(playlistId) ?: throw PlaylistUploadException("playlist not found")
    val items = database.playlistItemDao().getItems(playlistId)
    val pending = items.filter { it.itemSyncState != "synced" || it.remoteTrackId == null }
    if (playlist.remotePlaylistId != null && pending.isEmpty()) {
        return@runCatching PlaylistUploadResult(0, 0, 0, items.size, true)
    }
    val files = pending.map { item -> item to database.downloadDao().find(item.trackKey)?.localPath?.let(::File)?.takeIf { it.isFile } }
    val missing = files.count { it.second == null }
    if (missing == pending.size) throw PlaylistUploadException("upload failed")
    val deviceId = SettingsRepository(context).getDeviceId()
    val remoteId = playlist.remotePlaylistId
        ?: RemoteIppClient.createPlaylist(context, deviceId, playlist.name, playlist.description)?.playlistId
        ?: throw java.io.IOException("playlist create failed")
    if (playlist.remotePlaylistId == null) {
        database.playlistDao().update(playlist.copy(remotePlaylistId = remoteId, syncState = "draft"))
    }
    val cover = playlist.coverPath?.let(::File)?.takeIf { it.isFile }
    var uploaded = 0
    var failed = 0
    for ((item, file) in files) {
        if (file == null) continue
        val song = SongKeys.fromPayload(org.json.JSONObject(item.payloadJson))
        val trackId = RemoteIppClient.uploadTrack(
            context, deviceId, remoteId, file, item.name, item.singer, song.albumName,
            (song.interval?.split(':')?.mapNotNull { it.trim().toIntOrNull() }?.fold(0) { total, part -> total * 60 + part } ?: 0).toDouble(), cover,
        )
        if (trackId == null) {
            failed++
        } else {
            uploaded++
            database.playlistItemDao().updateSync(playlistId, item.trackKey, trackId, "synced")
        }
    }
    if (uploaded == 0) throw PlaylistUploadException("upload failed")
    // Published only when the whole playlist is up; the playlist stays a draft otherwise.
    val published = failed == 0 && missing == 0 && RemoteIppClient.publishPlaylist(context, deviceId, remoteId)
    database.playlistDao().getById(playlistId)?.let {
        database.playlistDao().update(it.copy(syncState = if (published) "synced" else "draft", lastSyncedAt = System.currentTimeMillis()))
    }
    PlaylistUploadResult(uploaded, failed, missing, items.size, false)
}

/** Reloads the playlists and the downloads after a change. */
fun MusicSearchViewModel.launchInitialLoad() {
    viewModelScope.launch { loadPlaylists() }
    viewModelScope.launch { loadDownloads() }
}

/** Reloads the library lists (favourites, history, local tracks, download marks). */
suspend fun MusicSearchViewModel.applyLoadedSections() {
    loadLibrary()
}

/** Shows the playlist's tracks again when its detail is the one open. */
suspend fun MusicSearchViewModel.debounceSearch(playlistId: Long) {
    if (uiState.value.selectedPlaylistId == playlistId) {
        PlaylistRefreshCoroutine(this, playlistId, 2).run()
    }
}
