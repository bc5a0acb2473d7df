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

internal suspend fun normalizeDownloadFile(id: Long, context: Context, title: String) {
    val dao = AppComponent.get().database().downloadDao()
    val entity = dao.getById(id) ?: return
    val currentPath = entity.localPath
    val status = entity.status
    // Entries still running or queued are skipped, so a file is never moved while its download is
    // in progress.
    if (status == "running" || status == "queued") return
    val targetDir = DownloadCoordinator.getDownloadDir(context)
    val safeName = FileNameUtils.normalizeName(targetDir, title)
    val targetFile = FileNameUtils.uniqueFile(targetDir, safeName)
    val currentFile = currentPath?.let(::File)
    // Move the file only when it lives in app-managed storage and the rename succeeds
    val resolvedPath = if (
        currentFile != null &&
        currentFile.exists() &&
        DownloadCoordinator.isInDownloadDir(context, currentFile) &&
        currentFile != targetFile &&
        currentFile.renameTo(targetFile)
    ) {
        targetFile.absolutePath
    } else {
        // If any check or the rename fails, the old path is kept, so the record still points at
        // where the file actually is.
        currentPath
    }
    dao.update(entity.copy(fileName = targetFile.name, localPath = resolvedPath))
}

/**
 * Target file and completed entity arrive in Ref.ObjectRef holders, so the update uses whatever
 * they hold when this is called.
 */
internal suspend fun completeRunningDownload(
    dao: DownloadDao,
    id: Long,
    targetFile: Ref.ObjectRef<File>,
    completedEntity: Ref.ObjectRef<DownloadEntity>
) {
    val existing = dao.getById(id)
    // Only a record still marked running is completed; a missing record or any other status leaves
    // the database unchanged.
    if (existing == null || existing.status != "running") return
    val completed = completedEntity.element
    dao.update(
        existing.copy(
            fileName = targetFile.element.name,
            mimeType = completed.mimeType,
            localPath = targetFile.element.absolutePath,
            totalBytes = completed.totalBytes,
            url = completed.url,
            finishedAt = completed.finishedAt
        )
    )
}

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
    // Reopen the playlist when it is the selected one so its track list reloads; otherwise only
    // the playlist overview is refreshed.
    if (uiStateFlow.value.selectedPlaylistId == playlistId) {
        openPlaylist(playlistId)
    } else {
        refreshPlaylists()
    }
    // Reached only when removal returns without throwing; an exception propagates and onResult is
    // never called.
    onResult(true)
}

internal suspend fun CoroutineScope.syncPlaylistRemote(
    viewModel: MusicSearchViewModel,
    playlistId: Long,
    application: Application
): Result<PlaylistDetail> {
    // Any exception from the sync, including from either callback, becomes a failed Result instead
    // of being thrown.
    return runCatching {
        viewModel.playlistRepository.syncPlaylist(
            playlistId,
            { viewModel.fetchRemotePlaylist(this@syncPlaylistRemote, application) },
            { viewModel.onPlaylistSynced(playlistId) }
        )
    }
}
