package unnamed

/**
 * Process-wide hand-over for an ad page: a URL parked here is loaded by MainActivity on its next
 * onNewIntent (once; it is cleared when read).
 */
object Logger {
    @Volatile
    @JvmStatic
    var pendingAdPrefetch: String? = null
}
