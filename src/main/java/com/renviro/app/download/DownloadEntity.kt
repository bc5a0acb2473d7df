package com.renviro.app.download

/**
 * One row of the app database's `downloads` table. status is one of queued, running, paused,
 * completed, failed, cancelled. localPath is the file in filesDir/downloads while it is there;
 * contentUri is the MediaStore copy once the download completed.
 */
data class DownloadEntity(
    val id: Long,
    val url: String,
    val fileName: String,
    val mimeType: String?,
    val localPath: String?,
    val status: String,
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val errorMessage: String?,
    val referer: String?,
    val userAgent: String?,
    val createdAt: Long,
    val finishedAt: Long?,
    val etag: String?,
    val acceptRanges: Boolean,
    val contentUri: String?,
)
