/*
 * Coordinates downloads in a process-wide singleton. enqueue checks the URL, the MIME
 * plausibility, a recent user gesture and, for https, the ECH daemon. It then hands silent
 * requests to the UI callback, or drops repeats of the same URL, picks a unique name in the
 * app-private downloads folder and starts DownloadTasks.createAndRun on the IO dispatcher.
 * startDownload, pauseDownload and cancel share per-id flag and job maps, which persistStopped
 * later reads to choose between a paused and a cancelled record. All user feedback is posted to
 * the main thread, and progressToken lets a delayed dismissal tell whether a newer notice has
 * replaced it.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import com.renviro.app.download.DownloadEntity
import com.renviro.app.download.DownloadService
import com.renviro.app.ech.EchDaemonService
import com.renviro.browser.R
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object DownloadCoordinator {
    /**
     * Read from any thread; callers copy it into a local before posting, so the posted runnable
     * uses the value seen at post time.
     */
    @Volatile
    var callback: DownloadCallback? = null
    val startTimeMillis = System.currentTimeMillis()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One flag per download id, passed to DownloadTasks.run; pauseDownload and cancel both set it
     * to true.
     */
    val pausedFlags = ConcurrentHashMap<Long, AtomicBoolean>()
    /**
     * True after pauseDownload and false after cancel; persistStopped reads it to decide whether
     * the partial file survives.
     */
    val cancelledFlags = ConcurrentHashMap<Long, AtomicBoolean>()
    /**
     * Holds the latest job per id; startDownload replaces it, and pause and cancel cancel it.
     */
    val downloadJobs = ConcurrentHashMap<Long, Job>()
    /**
     * Last enqueue time per trimmed URL on the elapsedRealtime clock; entries are overwritten,
     * never removed here.
     */
    val lastEnqueueTimes = ConcurrentHashMap<String, Long>()
    val downloadStates = ConcurrentHashMap<Any, Any>()
    val downloadProgress = ConcurrentHashMap<Any, Any>()
    private const val TAG = "BrowserDownloadCoord"
    private const val DUPLICATE_WINDOW_MS = 3_000L
    /**
     * Bumped by every notice; showProgressText compares it later, and completion notification ids
     * are derived from it.
     */
    val progressToken = AtomicLong(0L)
    private const val SESSION_TIMEOUT_MS = 12_000L

    /**
     * Returns false when the request is rejected (bad scheme, implausible content, no recent
     * gesture, ECH not ready), and true when it was handed to the callback, skipped as a duplicate
     * or launched.
     */
    fun enqueue(
        context: Context,
        rawUrl: String,
        contentDisposition: String? = null,
        mimeType: String? = null,
        userAgent: String? = null,   // 默认为 null
        cookies: String? = null,    // 默认为 null
        userGesture: Boolean,
        silent: Boolean = false,
        fileNameHint: String? = null,
        contentLength: Long = -1L,
        verifyMime: Boolean = true
    ): Boolean {
        val appContext = context.applicationContext
        val url = rawUrl.trim()
        if (url.isEmpty() || (!url.startsWith("http://", true) && !url.startsWith("https://", true))) {
            showToast(appContext, R.string.download_invalid_url, false)
            return false
        }
        if (verifyMime && !DownloadFilter.isPlausible(url, contentDisposition, mimeType)) {
            Log.i(TAG, "ignore implausible download: $url mime=$mimeType")
            return false
        }
        // Without a gesture, a tracked one must be at most 8000 ms old: a gesture at 10000 allows
        // requests up to 18000 but rejects one at 18001, and 0 means no gesture was ever recorded.
        if (!userGesture) {
            val lastGestureAt = UserGestureTracker.lastGestureAt
            if (lastGestureAt == 0L || SystemClock.elapsedRealtime() - lastGestureAt > 8_000L) {
                Log.i(TAG, "ignore download without user gesture: $url")
                return false
            }
        }
        // Only https needs the ECH daemon alive; plain http skips this check.
        if (url.startsWith("https://", ignoreCase = true) &&
            !ProxyRules.isAlive(EchDaemonService.daemonProcess)
        ) {
            showToast(appContext, R.string.download_ech_not_ready, true)
            return false
        }
        // A blank hint counts as no hint, so the name is guessed from the URL, disposition and
        // MIME type.
        val sanitizedHint = fileNameHint
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { FileNameUtils.sanitizeFileName(it) }
        val requestedFileName = sanitizedHint ?: FileNameUtils.guessFileName(url, contentDisposition, mimeType)

        // With a callback present, a silent request leaves the decision to the UI and skips
        // duplicate checks and naming; without one it falls through to the normal path.
        if (silent) {
            val downloadNoticeCallback = callback
            if (downloadNoticeCallback != null) {
                progressToken.incrementAndGet()
                mainHandler.post(Runnable {
                    downloadNoticeCallback.onDownloadRequested(
                        url,
                        requestedFileName,
                        contentDisposition,
                        mimeType,
                        userAgent,
                        cookies,
                        contentLength
                    )
                })
                return true
            }
        }

        val now = SystemClock.elapsedRealtime()
        // put records the new time even when the request is skipped, so each repeat extends the
        // window: taps at 0, 2000 and 4000 ms start only the first.
        val lastAt = lastEnqueueTimes.put(url, now)
        if (lastAt != null && now - lastAt < DUPLICATE_WINDOW_MS) {
            Log.d(TAG, "skip duplicate enqueue within ${DUPLICATE_WINDOW_MS}ms: $url")
            notifyQueued(appContext, requestedFileName, duplicate = true)
            return true
        }

        // The name is first normalized, then made unique against the folder, and only the
        // resulting name goes to the task.
        val downloadDir = getDownloadDir(appContext)
        val requestedName = requestedFileName
            .let { FileNameUtils.normalizeName(downloadDir, it) }
            .let { FileNameUtils.uniqueFile(downloadDir, it).name }
        // Wall-clock time for the record, unlike the monotonic clock used for duplicate detection.
        val queuedAt = System.currentTimeMillis()
        notifyQueued(appContext, requestedName, duplicate = false)
        AppComponent.get().scope.launch(Dispatchers.IO) {
            DownloadTasks.createAndRun(url, requestedName, mimeType, cookies, userAgent, queuedAt, appContext, contentLength)
        }
        return true
    }

    /**
     * Cancels any earlier job for the same id, so only one job per download runs its work at a
     * time.
     */
    fun startDownload(downloadId: Long, context: Context, isResume: Boolean) {
        downloadJobs[downloadId]?.cancel(null)
        // An existing flag object is reused, not reset, so the job sees the same flag that pause
        // and cancel set.
        val paused = pausedFlags.computeIfAbsent(downloadId) { AtomicBoolean(false) }
        cancelledFlags.putIfAbsent(downloadId, AtomicBoolean(false))
        // Started only once it is in downloadJobs, so the run always finds its own job there.
        lateinit var job: Job
        job = AppComponent.get().scope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            DownloadTasks.run(downloadId, context, paused, isResume, job)
        }
        downloadJobs[downloadId] = job
        job.start()
    }

    /**
     * Removes the local file only if it lies inside the downloads folder, then deletes any content
     * URI through the resolver; parse and delete failures are swallowed.
     */
    fun deleteDownloadFiles(download: DownloadEntity) {
        val appContext = AppComponent.get().context
        download.localPath?.let { path ->
            val file = File(path)
            if (isInDownloadDir(appContext, file)) runCatching { file.delete() }
        }
        download.contentUri?.takeIf { it.isNotBlank() }?.let { uriString ->
            runCatching { Uri.parse(uriString) }.getOrNull()?.let { uri ->
                runCatching { appContext.contentResolver.delete(uri, null, null) }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator makes
     * ".../downloads2/x" and the root itself return false; any I/O error also gives false.
     */
    fun isInDownloadDir(context: Context, file: File): Boolean {
        return runCatching {
            val root = getDownloadDir(context).canonicalFile
            val target = file.canonicalFile
            target.path.startsWith(root.path + File.separator)
        }.getOrDefault(false)
    }

    /**
     * The folder is created on every call if missing; the result of mkdirs is not checked.
     */
    fun getDownloadDir(context: Context): File {
        return File(context.filesDir, "downloads").also { it.mkdirs() }
    }

    /**
     * Always posts, even from the main thread, unlike showToast.
     */
    fun showMessage(context: Context, message: String) {
        mainHandler.post(Runnable {
            Toast.makeText(
                context.applicationContext,
                message,
                Toast.LENGTH_LONG
            ).show()
        })
    }

    /**
     * Shows the toast at once on the main thread, otherwise posts it there.
     */
    fun showToast(context: Context, messageRes: Int, longDuration: Boolean) {
        val duration = if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.applicationContext, messageRes, duration).show()
        } else {
            mainHandler.post(Runnable {
                Toast.makeText(context.applicationContext, messageRes, duration).show()
            })
        }
    }

    /**
     * A callback takes the notice and no toast is shown; either way the token bump stops a pending
     * progress dismissal.
     */
    fun notifyQueued(context: Context, fileName: String, duplicate: Boolean) {
        progressToken.incrementAndGet()
        callback?.let { downloadCallback ->
            mainHandler.post(Runnable {
                downloadCallback.onEnqueued(fileName, duplicate)
            })
            return
        }
        showToast(
            context,
            if (duplicate) R.string.download_already_queued else R.string.download_started,
            true
        )
    }

    /**
     * A null or blank message is shown as an ellipsis; only the callback displays it.
     */
    fun showProgressText(message: String?) {
        val safeMessage = message?.trim().orEmpty().ifEmpty { "…" }
        val token = progressToken.incrementAndGet()
        callback?.let { downloadCallback ->
            mainHandler.post(Runnable { downloadCallback.onProgressChanged(safeMessage) })
        }
        // Only dismiss if no newer notice replaced this one in the meantime
        mainHandler.postDelayed(Runnable {
            // With token 5 taken here and another notice 3 s later bumping it to 6, this 12 s
            // dismissal does nothing. The callback is read again here, so a callback set since
            // posting gets the call.
            if (progressToken.get() == token) callback?.onProgressDismissed()
        }, SESSION_TIMEOUT_MS)
    }

    /**
     * Starts the service at once on the main thread; from other threads it posts the start to
     * DownloadService.handler.
     */
    fun ensureServiceStarted() {
        val appContext = AppComponent.get().context
        val startTask = Runnable { DownloadService.start(appContext) }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startTask.run()
            return
        }
        DownloadService.handler.post(startTask)
    }

    /**
     * Sets both flags to true before cancelling the job, so persistStopped keeps the partial file;
     * the database record is updated off the main thread.
     */
    fun pauseDownload(downloadId: Long) {
        cancelledFlags.computeIfAbsent(downloadId) { AtomicBoolean(true) }.set(true)
        pausedFlags.computeIfAbsent(downloadId) { AtomicBoolean(true) }.set(true)
        downloadJobs[downloadId]?.cancel(null)
        AppComponent.get().scope.launch(Dispatchers.IO) {
            DownloadTasks.markPaused(downloadId)
        }
    }

    /**
     * The whole resume, including any auto-start, is left to DownloadTasks.resume on the IO
     * dispatcher.
     */
    fun resumeDownload(downloadId: Long, context: Context, autoStartOnceReady: Boolean = false) {
        AppComponent.get().scope.launch(Dispatchers.IO) {
            DownloadTasks.resume(downloadId, context, autoStartOnceReady)
        }
    }

    /**
     * Only flags that already exist are changed; clearing the flag makes persistStopped delete the
     * partial file.
     */
    fun cancel(context: Context, downloadId: Long) {
        cancelledFlags[downloadId]?.set(false)
        pausedFlags[downloadId]?.set(true)
        downloadJobs[downloadId]?.cancel(null)
        AppComponent.get().scope.launch(Dispatchers.IO) {
            DownloadTasks.markCancelled(downloadId)
        }
    }

    suspend fun persistStopped(dao: DownloadDao, downloadId: Long, file: File) {
        // Set by pauseDownload and cleared by cancel: keep the partial file in that case
        if (cancelledFlags[downloadId]?.get() == true) {
            persistPaused(dao, downloadId, file)
            return
        }
        // The file is deleted before the row is looked up, so it is gone even when no row exists.
        runCatching { if (file.exists()) file.delete() }
        val download = dao.getById(downloadId) ?: return
        val status = download.status
        // Only active rows become cancelled; paused or finished rows keep their status.
        if (status != "running" && status != "queued") return
        dao.update(
            download.copy(
                localPath = null,
                status = "cancelled",
                finishedAt = System.currentTimeMillis()
            )
        )
    }

    suspend fun persistPaused(dao: DownloadDao, downloadId: Long, file: File) {
        // Terminal states are never overwritten. If the partial file is missing, the path is
        // cleared and the previous byte count is kept.
        val download = dao.getById(downloadId) ?: return
        val status = download.status
        if (status == "cancelled" || status == "completed") return
        val partialFile = file.takeIf { it.exists() }
        dao.update(
            download.copy(
                localPath = partialFile?.absolutePath,
                status = "paused",
                bytesDownloaded = partialFile?.length() ?: download.bytesDownloaded,
                finishedAt = System.currentTimeMillis()
            )
        )
    }

    /** A notification naming the finished file; each download gets its own. */
    fun showCompletedNotification(context: Context, fileName: String) {
        val appContext = context.applicationContext
        DownloadService.ensureChannel(appContext)
        val notification = NotificationCompat.Builder(appContext, DownloadService.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(appContext.getString(R.string.download_notification_done))
            .setContentText(fileName)
            .setAutoCancel(true)
            .build()
        // The id offset is 1 + token mod 1000, so ids fall in NOTIFICATION_ID+1..+1000: token 1000
        // gives +1, and token 2001 gives +2.
        appContext.getSystemService(NotificationManager::class.java)
            .notify(DownloadService.NOTIFICATION_ID + 1 + (progressToken.incrementAndGet() % 1000).toInt(), notification)
    }
}
