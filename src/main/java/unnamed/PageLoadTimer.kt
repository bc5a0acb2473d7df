package unnamed

/** When (elapsedRealtime) the current page load was started from the browser UI. */
object PageLoadTimer {
    @JvmStatic
    @Volatile
    var startTime = 0L
}
