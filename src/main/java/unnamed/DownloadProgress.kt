package unnamed

/** The live progress of a running download, shown by the downloads list and the service. */
data class DownloadProgress(val fileName: String, val bytesDownloaded: Long, val totalBytes: Long)
