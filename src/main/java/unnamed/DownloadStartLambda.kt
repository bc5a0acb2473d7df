/*
 * Records a new download in the database, sets up pause and cancel flags for the returned id, and
 * starts the download through the coordinator. It then starts the foreground download service and
 * logs an analytics event. The id from insert is the key for the flags, so insert must come first.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.renviro.app.download.DownloadEntity
import com.renviro.app.download.DownloadService
import java.util.concurrent.atomic.AtomicBoolean

class DownloadStartLambda(
    private val url: String,
    private val fileName: String,
    private val mimeType: String?,
    private val userAgent: String?,
    private val cookies: String?,
    private val contentLength: Long,
    private val context: Context,
    private val sizeBytes: Long
) {

    suspend fun invoke() {
        // The entity is built with 0L as its first argument and the status text "queued"; the id
        // used below is the one insert returns.
        val entity = DownloadEntity(0L, this.url, this.fileName, this.mimeType, null, "queued", 0L, -1L, null, this.userAgent, this.cookies, this.contentLength, null, null, false, null)
        val dao = AppComponent.get().database().downloadDao()
        val id: Long = dao.insert(entity)
        // putIfAbsent keeps any flag already stored for this id, so both flags exist, and are
        // false when new, before startDownload is called.
        DownloadCoordinator.pausedFlags.putIfAbsent(id, AtomicBoolean(false))
        DownloadCoordinator.cancelledFlags.putIfAbsent(id, AtomicBoolean(false))
        DownloadCoordinator.startDownload(id, this.context, false)
        val appContext = this.context.applicationContext
        val intent = Intent(appContext, DownloadService::class.java)
        // The service start is posted to DownloadService.handler rather than called here, so it
        // runs on that handler's thread.
        DownloadService.handler.post { ContextCompat.startForegroundService(appContext, intent) }
        val params = mapOf(
            "mime_group" to MimeTypes.classifyMimeType(this.mimeType),
            "size_bucket" to MimeTypes.sizeRange(this.sizeBytes)
        )
        // Analytics failures are ignored.
        try {
            AnalyticsManager2.trackEvent(this.context, "download_started", params)
        } catch (e: Throwable) {
        }
    }
}
