package unnamed

/** A download a page asked for, with what the WebView told about it. */
data class DownloadRequest(
    @JvmField val url: String,
    @JvmField val userAgent: String?,
    @JvmField val contentDisposition: String?,
    @JvmField val mimeType: String?,
    @JvmField val contentLength: Long,
    @JvmField val referer: String?,
)
