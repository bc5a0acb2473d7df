package unnamed

/** Takes DownloadCoordinator's notices on the main thread in place of its toasts. */
interface DownloadCallback {
    fun onDownloadRequested(
        url: String,
        fileName: String,
        contentDisposition: String?,
        mimeType: String?,
        userAgent: String?,
        cookies: String?,
        contentLength: Long,
    )

    fun onEnqueued(fileName: String, duplicate: Boolean)

    fun onProgressChanged(message: String)

    fun onProgressDismissed()
}
