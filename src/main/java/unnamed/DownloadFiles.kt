package unnamed

import android.content.Context
import com.renviro.app.download.DownloadEntity
import java.io.File
import kotlin.jvm.internal.Ref

// The downloads' part of DownloadCoroutine.kt (its AI chat and music parts wait for their areas):
// rename a finished file, and give a running row the name its answer refined.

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
    // A file in the download folder that could not be renamed keeps its name in the record too.
    val renameFailed = resolvedPath == currentPath && currentFile != null && currentFile.exists() &&
        DownloadCoordinator.isInDownloadDir(context, currentFile)
    dao.update(entity.copy(fileName = if (renameFailed) entity.fileName else targetFile.name, localPath = resolvedPath))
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
