package unnamed

import android.content.Context
import com.renviro.app.download.DownloadEntity
import kotlinx.coroutines.Job
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** The database side of DownloadCoordinator's start, run, pause, resume and cancel. */
object DownloadTasks {
    private fun dao(): DownloadDao = AppComponent.get().database().downloadDao()

    suspend fun createAndRun(
        url: String,
        fileName: String,
        mimeType: String?,
        referer: String?,
        userAgent: String?,
        queuedAt: Long,
        context: Context,
        contentLength: Long,
    ) {
        DownloadStartLambda(url, fileName, mimeType, referer, userAgent, queuedAt, context, contentLength).invoke()
    }

    suspend fun run(downloadId: Long, context: Context, paused: AtomicBoolean, isResume: Boolean, job: Job) {
        downloadCoroutine2(downloadId, context, paused, isResume, job)
    }

    /** A queued or running row becomes paused, keeping the partial file. */
    suspend fun markPaused(downloadId: Long) {
        val dao = dao()
        val entity = dao.getById(downloadId) ?: return
        DownloadCoordinator.persistPaused(dao, downloadId, partialFile(entity))
    }

    /**
     * An unfinished row (queued, running, paused) becomes cancelled and loses its partial file; a
     * finished one (completed, failed, cancelled) leaves the list, its saved file stays.
     */
    suspend fun markCancelled(downloadId: Long) {
        val dao = dao()
        val entity = dao.getById(downloadId) ?: return
        when (entity.status) {
            "queued", "running", "paused" -> {
                runCatching { partialFile(entity).takeIf { it.exists() }?.delete() }
                dao.update(entity.copy(localPath = null, status = "cancelled", finishedAt = System.currentTimeMillis()))
            }
            else -> dao.deleteById(downloadId)
        }
    }

    /** A paused or failed row is queued again and resumes from its partial file. */
    suspend fun resume(downloadId: Long, context: Context, autoStartOnceReady: Boolean) {
        val dao = dao()
        val entity = dao.getById(downloadId) ?: return
        if (entity.status != "paused" && entity.status != "failed") return
        dao.update(entity.copy(status = "queued", errorMessage = null))
        DownloadCoordinator.pausedFlags[downloadId] = AtomicBoolean(false)
        DownloadCoordinator.cancelledFlags[downloadId] = AtomicBoolean(false)
        DownloadCoordinator.startDownload(downloadId, context, true)
        DownloadCoordinator.ensureServiceStarted()
    }

    private fun partialFile(entity: DownloadEntity): File =
        entity.localPath?.let(::File) ?: File(DownloadCoordinator.getDownloadDir(AppComponent.get().context), entity.fileName)
}
