/*
 * Uploads a playlist's files on the IO dispatcher while uiStateFlow marks that playlist as
 * pending. It then reloads the sections and passes a success flag and a localized message, chosen
 * from the returned Result, to the callback.
 */
package unnamed

import android.util.Log
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun MusicSearchViewModel.uploadPlaylist(playlistId: Long, callback: (success: Boolean, message: String) -> Unit) {
        // Mark the playlist as pending while the upload runs.
        uiStateFlow.update { it.copy(pendingPlaylistId = playlistId) }
        val ctx = app
        val result = withContext(Dispatchers.IO) { uploadPlaylistFiles(playlistId, ctx) }
        launchInitialLoad()
        applyLoadedSections()
        // This runs only if pendingPlaylistId still equals this playlist after the upload and the
        // reloads.
        if (uiStateFlow.value.pendingPlaylistId == playlistId) debounceSearch(playlistId)
        uiStateFlow.update { it.copy(pendingPlaylistId = null) }
        val fail = result.exceptionOrNull()
        if (fail == null) {
                val r = result.getOrThrow()
                // alreadySynced takes priority; otherwise any failed or missing files select the
                // partial message, e.g. 8 uploaded, 1 failed and 2 missing show 8 and 3.
                callback(true, if (r.alreadySynced) ctx.getString(R.string.music_local_playlist_upload_already_synced)
                                else if (r.failedCount > 0 || r.missingCount > 0) ctx.getString(R.string.music_local_playlist_upload_partial, r.uploadedCount, r.failedCount + r.missingCount)
                                else ctx.getString(R.string.music_local_playlist_upload_ok, r.uploadedCount, r.totalCount))
        }
        if (fail != null) {
                Log.w("MusicViewModel", "upload playlist failed", fail)
                // Only a PlaylistUploadException whose message is "upload failed" maps to the
                // no-files text; every other error gets the generic failure text.
                callback(false, if (fail is PlaylistUploadException && fail.message == "upload failed") ctx.getString(R.string.music_local_playlist_upload_no_files)
                                else ctx.getString(R.string.music_local_playlist_upload_failed))
        }
}
