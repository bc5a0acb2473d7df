package unnamed

/** One quality a source offers for a song ("128k", "320k", "flac", "flac24bit") and its size text. */
data class SongQuality(
    val type: String,
    val size: String?,
)
