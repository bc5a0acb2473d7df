package unnamed

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts a page's download (a link or an attachment) that the user picked, through DownloadCoordinator.
 * The request passed DownloadFilter before the user was asked, so it isn't checked again.
 */
object DownloadLauncher {
    suspend fun start(activity: Activity, url: String, contentLength: Long, mimeType: String?): Boolean =
        withContext(Dispatchers.Main) {
            DownloadCoordinator.enqueue(activity, url, mimeType = mimeType, userGesture = true, contentLength = contentLength, verifyMime = false)
        }
}
