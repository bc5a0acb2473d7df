package unnamed

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import com.renviro.app.download.DownloadService
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

suspend fun downloadCoroutine2(
    downloadId: Long,
    context: Context,
    cancelFlag: AtomicBoolean,
    allowResume: Boolean,
    sessionRef: Ref,
): Unit {
    val dao = AppComponent.get().appDatabase().downloadDao()
    val entity = dao.getEntity(downloadId) ?: return
    val status = entity.status
    val fileName = entity.fileName
    // A set entry in cancelledFlags means pause, not cancel: pauseDownloadSuspend runs on the
    // partial file and nothing is deleted.
    if (DownloadCoordinator.cancelledFlags[downloadId]?.get() == true) {
        DownloadCoordinator.pauseDownloadSuspend(dao, downloadId, DownloadCoordinator.getDownloadDir(context).resolve(fileName))
        return
    }
    if (cancelFlag.get() || status == "cancelled") {
        if (status != "cancelled") {
            dao.updateEntity(
                entity.copy(
                    filePath = null,
                    status = "cancelled",
                    updatedAt = System.currentTimeMillis(),
                )
            )
        }
        return
    }

    val downloadDir = DownloadCoordinator.getDownloadDir(context)
    var file = downloadDir.resolve(fileName)
    val existingSize = if (allowResume && file.exists()) DownloadSizes.resumeOffset(file.length()) else 0L
    DownloadCoordinator.unusedMap2[downloadId] = DownloadProgress(entity.fileName, existingSize, entity.totalBytes)

    val appCtx = context.applicationContext
    val serviceIntent = Intent(appCtx, DownloadService::class.java)
    DownloadService.handler.post {
        // Android O and later require startForegroundService to start a service from the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appCtx.startForegroundService(serviceIntent)
        else appCtx.startService(serviceIntent)
    }

    dao.updateEntity(
        entity.copy(
            status = "running",
            downloadedBytes = existingSize,
            filePath = file.absolutePath,
            updatedAt = null,
        )
    )

    var previousTime = SystemClock.elapsedRealtime()
    var previousSize = existingSize
    // Snapshot of the entity as refined by the downloader while the transfer runs.
    var current = entity

    try {
        file = FileDownloader(context).downloadFile(
            entity.url,
            file,
            entity.userAgent,
            entity.cookie,
            cancelFlag,
            existingSize,
            { mimeType: String? ->
                current = current.copy(mimeType = mimeType ?: entity.mimeType)
            },
            { downloaded: Long, total: Long ->
                val now = SystemClock.elapsedRealtime()
                // Progress is published only when both time and byte count have advanced, so stale
                // or repeated callbacks never move it backwards.
                if (now > previousTime && downloaded > previousSize) {
                    previousTime = now
                    previousSize = downloaded
                    DownloadCoordinator.unusedMap2[downloadId] = DownloadProgress(file.name, downloaded, total)
                }
            },
        )

        val cancelled = DownloadCoordinator.cancelledFlags[downloadId]
        if (cancelled?.get() == true) {
            DownloadCoordinator.pauseDownloadSuspend(dao, downloadId, file)
            return
        }
        if (cancelFlag.get()) {
            runCatching { if (file.exists()) file.delete() }
            val cancelledEntity = dao.getEntity(downloadId)
            if (cancelledEntity != null) {
                dao.updateEntity(
                    cancelledEntity.copy(
                        filePath = null,
                        status = "cancelled",
                        updatedAt = System.currentTimeMillis(),
                    )
                )
            }
            return
        }
        // The status is read again because a pause or cancel may have been stored while the
        // transfer ran.
        val latest = dao.getEntity(downloadId) ?: return
        if (latest.status == "cancelled") {
            runCatching { if (file.exists()) file.delete() }
            return
        }
        if (latest.status == "paused") return

        val actualSize = file.length()
        val finalUri = FilePathHelper.resolveUri(context, file, file.name, current.mimeType ?: latest.mimeType)
        // Once a content URI exists the local copy is deleted, so filePath becomes null and
        // contentUri points at the result.
        if (finalUri != null) runCatching { file.delete() }
        val finalPath = if (finalUri == null) file.absolutePath else null
        val contentUri = finalUri?.toString() ?: latest.contentUri
        // totalBytes is set to the bytes on disk rather than any size the server reported.
        dao.updateEntity(
            latest.copy(
                fileName = file.name,
                mimeType = current.mimeType ?: latest.mimeType,
                downloadedBytes = actualSize,
                totalBytes = actualSize,
                status = "completed",
                filePath = finalPath,
                error = null,
                contentUri = contentUri,
                updatedAt = System.currentTimeMillis(),
                etag = current.etag,
                resumable = current.resumable,
            )
        )
        DownloadCoordinator.showCompletedNotification(context, file.name)
        val completedParams = mapOf(
            "mime_group" to AnalyticsBuckets.mimeGroup(current.mimeType ?: latest.mimeType),
            "size_bucket" to AnalyticsBuckets.sizeBucket(actualSize),
        )
        // Analytics errors are swallowed; otherwise the outer catch would mark a finished download
        // as failed.
        try {
            Analytics.logEvent(context, "download_completed", completedParams)
        } catch (ignored: Throwable) {
        }
    } catch (e: CancelledException) {
        DownloadCoordinator.stopDownloadSuspend(dao, downloadId, file)
    } catch (e: CancellationException) {
        DownloadCoordinator.stopDownloadSuspend(dao, downloadId, file)
        throw e
    } catch (e: Exception) {
        Log.e("BrowserDownloadCoord", "download failed id=$downloadId", e)
        if (DownloadCoordinator.cancelledFlags[downloadId]?.get() == true) {
            DownloadCoordinator.pauseDownloadSuspend(dao, downloadId, file)
            return
        }
        val failedEntity = dao.getEntity(downloadId) ?: return
        // A pause or cancel stored meanwhile is not overwritten with failed.
        if (failedEntity.status == "cancelled" || failedEntity.status == "paused") return
        val message = e.message
        // The message is truncated to 300 characters; a null message stores a null error.
        val error = if (message != null) StringUtils.truncate(300, message) else null
        val partialFile = if (file.exists()) file else null
        dao.updateEntity(
            failedEntity.copy(
                filePath = partialFile?.absolutePath,
                status = "failed",
                error = error,
                updatedAt = System.currentTimeMillis(),
            )
        )
        val failedParams = mapOf("error_class" to "network")
        try {
            Analytics.logEvent(context, "download_failed", failedParams)
        } catch (ignored: Throwable) {
        }
        // The toast is posted to mainHandler because this code may run off the main thread.
        DownloadCoordinator.mainHandler.post {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    } finally {
        // Release this session's job slot and drop the per-download state once no job is left.
        DownloadCoordinator.downloadJobs.compute(downloadId) { _, job ->
            if (job === sessionRef.value) null else job
        }
        // Shared per-download state is cleared only when no job remains, so a session that has
        // taken over is not left without its flags or progress.
        if (DownloadCoordinator.downloadJobs[downloadId] == null) {
            DownloadCoordinator.pausedFlags.remove(downloadId)
            DownloadCoordinator.cancelledFlags.remove(downloadId)
            DownloadCoordinator.unusedMap.remove(downloadId)
            DownloadCoordinator.unusedMap2.remove(downloadId)
        }
        DownloadCoordinator.startDownloadService()
    }
}
