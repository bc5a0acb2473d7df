package com.renviro.app.download

/**
 * One row of the app database's `downloads` table. status is one of queued, running, paused,
 * completed, failed, cancelled. localPath is the file in filesDir/downloads while it is there;
 * contentUri is the MediaStore copy once the download completed.
 */
data class DownloadEntity(
    @JvmField val id: Long,
    @JvmField val url: String,
    @JvmField val fileName: String,
    @JvmField val mimeType: String?,
    @JvmField val localPath: String?,
    @JvmField val status: String,
    @JvmField val bytesDownloaded: Long,
    @JvmField val totalBytes: Long,
    @JvmField val errorMessage: String?,
    @JvmField val referer: String?,
    @JvmField val userAgent: String?,
    @JvmField val createdAt: Long,
    @JvmField val finishedAt: Long?,
    @JvmField val etag: String?,
    @JvmField val acceptRanges: Boolean,
    @JvmField val contentUri: String?,
)
