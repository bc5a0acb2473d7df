package unnamed

import android.app.Activity
import android.webkit.DownloadListener

/**
 * A page's download (WebView.setDownloadListener): handed to DownloadCoordinator, which checks
 * it (scheme, MIME, a recent touch on the page, duplicates), names it and starts it.
 */
class BrowserDownloadListener(private val activity: Activity) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long,
    ) {
        DownloadCoordinator.enqueue(
            activity,
            url,
            contentDisposition = contentDisposition,
            mimeType = mimetype,
            userAgent = userAgent,
            userGesture = false,
            contentLength = contentLength,
        )
    }
}
