/*
 * Runs one download session for a stored record: it reads the record through the DAO, stops early
 * if a pause or cancel is already requested, marks the record running from a resume offset, and
 * streams the file through FileDownloader while publishing throttled progress into
 * DownloadCoordinator.downloadProgress. After the transfer it checks the shared pause map, the
 * caller's cancel flag and the stored status again before recording completion. Exceptions become
 * stopped, paused or failed records, and coroutine cancellation is rethrown. The finally block
 * frees this session's job slot and clears the shared per-download maps once no job for the id
 * remains.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import com.renviro.app.download.DownloadService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import com.renviro.app.download.DownloadEntity

suspend fun downloadCoroutine2(
    downloadId: Long,
    context: Context,
    cancelFlag: AtomicBoolean,
    allowResume: Boolean,
    sessionRef: Job,
): Unit {
    val dao = AppComponent.get().database().downloadDao()
    // Every return before the try skips the finally block, so job slots and shared maps are left
    // as they are on these paths.
    val entity = dao.getById(downloadId) ?: return
    val status = entity.status
    val fileName = entity.fileName
    // An entry set in cancelledFlags leads to persistPaused rather than to a cancelled record.
    if (DownloadCoordinator.cancelledFlags[downloadId]?.get() == true) {
        DownloadCoordinator.persistPaused(dao, downloadId, DownloadCoordinator.getDownloadDir(context).resolve(fileName))
        return
    }
    // The record is rewritten only if it is not already cancelled, so an earlier cancel keeps its
    // finishedAt.
    if (cancelFlag.get() || status == "cancelled") {
        if (status != "cancelled") {
            dao.update(
                entity.copy(
                    localPath = null,
                    status = "cancelled",
                    finishedAt = System.currentTimeMillis(),
                )
            )
        }
        return
    }

    val downloadDir = DownloadCoordinator.getDownloadDir(context)
    var file = downloadDir.resolve(fileName)
    // Without allowResume, or with no file on disk, the transfer starts at byte 0; otherwise the
    // offset comes from DownloadSizes.resumeOffset applied to the current length.
    val existingSize = if (allowResume && file.exists()) DownloadSizes.resumeOffset(file.length()) else 0L
    DownloadCoordinator.downloadProgress[downloadId] = DownloadProgress(entity.fileName, existingSize, entity.totalBytes)

    val appCtx = context.applicationContext
    val serviceIntent = Intent(appCtx, DownloadService::class.java)
    DownloadService.handler.post {
        // From Android O onward a background start must go through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appCtx.startForegroundService(serviceIntent)
        else appCtx.startService(serviceIntent)
    }

    // finishedAt is cleared so a resumed record that was paused or failed no longer reads as
    // finished.
    dao.update(
        entity.copy(
            status = "running",
            bytesDownloaded = existingSize,
            localPath = file.absolutePath,
            finishedAt = null,
        )
    )

    var previousTime = SystemClock.elapsedRealtime()
    var previousSize = existingSize
    // Snapshot of the entity as refined by the downloader while the transfer runs.
    val currentRef = Ref.ObjectRef<DownloadEntity>().apply { element = entity }
    // These refs let DownloadNameRefiner pass the refined entity and file back out, since the
    // later completion step reads currentRef.
    val fileRef = Ref.ObjectRef<java.io.File>().apply { element = file }

    try {
        // file takes whatever File the downloader returns, and every step after this uses that
        // one.
        file = FileDownloader(context).downloadFile(
            entity.url,
            file,
            entity.userAgent,
            entity.referer,
            cancelFlag,
            existingSize,
            // Takes the answer's MIME type, size, ETag and range support; a fresh file without a
            // usable extension gets one from the answer (DownloadNameRefiner).
            DownloadNameRefiner(currentRef, entity, existingSize, fileRef, downloadDir, dao, downloadId),
            { progress: Progress2 ->
                val downloaded = progress.bytesDownloaded
                val total = progress.totalBytes
                val now = SystemClock.elapsedRealtime()
                // Progress is published only when both the clock and the byte count moved; two
                // callbacks within the same millisecond, or with the same byte count, publish
                // once.
                if (now > previousTime && downloaded > previousSize) {
                    previousTime = now
                    previousSize = downloaded
                    // Inside this callback file.name is still the file passed in, because the var
                    // is reassigned only after downloadFile returns.
                    DownloadCoordinator.downloadProgress[downloadId] = DownloadProgress(file.name, downloaded, total)
                }
            },
        )

        // The flags are checked again because they can be set while the transfer runs.
        val cancelled = DownloadCoordinator.cancelledFlags[downloadId]
        if (cancelled?.get() == true) {
            DownloadCoordinator.persistPaused(dao, downloadId, file)
            return
        }
        if (cancelFlag.get()) {
            runCatching { if (file.exists()) file.delete() }
            val cancelledEntity = dao.getById(downloadId)
            if (cancelledEntity != null) {
                dao.update(
                    cancelledEntity.copy(
                        localPath = null,
                        status = "cancelled",
                        finishedAt = System.currentTimeMillis(),
                    )
                )
            }
            return
        }
        // The status is read again so that a pause or cancel stored during the transfer wins over
        // completion.
        val latest = dao.getById(downloadId) ?: return
        if (latest.status == "cancelled") {
            runCatching { if (file.exists()) file.delete() }
            return
        }
        if (latest.status == "paused") return

        val actualSize = file.length()
        // When resolveUri yields a URI the local file is deleted and localPath is stored as null;
        // otherwise the path is kept along with the stored contentUri.
        val finalUri = FilePathHelper.resolveUri(context, file, file.name, currentRef.element.mimeType ?: latest.mimeType)
        if (finalUri != null) runCatching { file.delete() }
        val finalPath = if (finalUri == null) file.absolutePath else null
        val contentUri = finalUri?.toString() ?: latest.contentUri
        // totalBytes is set to the size on disk, replacing any total the server announced.
        dao.update(
            latest.copy(
                fileName = file.name,
                mimeType = currentRef.element.mimeType ?: latest.mimeType,
                bytesDownloaded = actualSize,
                totalBytes = actualSize,
                status = "completed",
                localPath = finalPath,
                errorMessage = null,
                contentUri = contentUri,
                finishedAt = System.currentTimeMillis(),
                etag = currentRef.element.etag,
                acceptRanges = currentRef.element.acceptRanges,
            )
        )
        DownloadCoordinator.showCompletedNotification(context, file.name)
        val completedParams = mapOf(
            "mime_group" to MimeTypes.classifyMimeType(currentRef.element.mimeType ?: latest.mimeType),
            "size_bucket" to MimeTypes.sizeRange(actualSize),
        )
        // Swallowing every Throwable here keeps an analytics error from reaching the outer catch
        // and marking a completed download as failed.
        try {
            AnalyticsManager2.trackEvent(context, "download_completed", completedParams)
        } catch (ignored: Throwable) {
        }
    } catch (e: CancelledException) {
        // CancelledException is handled here and not rethrown, unlike coroutine cancellation
        // below.
        DownloadCoordinator.persistStopped(dao, downloadId, file)
    } catch (e: CancellationException) {
        DownloadCoordinator.persistStopped(dao, downloadId, file)
        // Rethrowing keeps the coroutine's cancellation propagating after the state is saved.
        throw e
    } catch (e: Exception) {
        Log.e("BrowserDownloadCoord", "download failed id=$downloadId", e)
        if (DownloadCoordinator.cancelledFlags[downloadId]?.get() == true) {
            DownloadCoordinator.persistPaused(dao, downloadId, file)
            return
        }
        val failedEntity = dao.getById(downloadId) ?: return
        if (failedEntity.status == "cancelled" || failedEntity.status == "paused") return
        val message = e.message
        // A long message is cut to 300 characters; a null message stays null.
        val error = if (message != null) message.take(300) else null
        val partialFile = if (file.exists()) file else null
        dao.update(
            failedEntity.copy(
                localPath = partialFile?.absolutePath,
                status = "failed",
                errorMessage = error,
                finishedAt = System.currentTimeMillis(),
            )
        )
        // The error class is "network" for every exception type that reaches this branch.
        val failedParams = mapOf("error_class" to "network")
        try {
            AnalyticsManager2.trackEvent(context, "download_failed", failedParams)
        } catch (ignored: Throwable) {
        }
        // The toast is posted through mainHandler rather than shown from the download coroutine.
        DownloadCoordinator.mainHandler.post {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    } finally {
        // Release this session's job slot and drop the per-download state once no job is left.
        DownloadCoordinator.downloadJobs.compute(downloadId) { _, job ->
            if (job === sessionRef) null else job
        }
        // If the compute left a newer session's job in the slot, that session keeps its flags,
        // state and progress.
        if (DownloadCoordinator.downloadJobs[downloadId] == null) {
            DownloadCoordinator.pausedFlags.remove(downloadId)
            DownloadCoordinator.cancelledFlags.remove(downloadId)
            DownloadCoordinator.downloadStates.remove(downloadId)
            DownloadCoordinator.downloadProgress.remove(downloadId)
        }
        // This runs on every exit through the try, whether the download completed, paused, stopped
        // or failed.
        DownloadCoordinator.ensureServiceStarted()
    }
}
