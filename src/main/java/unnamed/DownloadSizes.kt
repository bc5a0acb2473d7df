package unnamed

object DownloadSizes {
    /** The offset to resume from: the partial file's length, 0 for none. */
    @JvmStatic
    fun resumeOffset(partialLength: Long): Long = if (partialLength > 0L) partialLength else 0L
}
