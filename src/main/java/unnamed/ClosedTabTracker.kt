package unnamed

/** The ids of the most recently closed tabs, newest last (at most 20). */
object ClosedTabTracker {
    private val closed = ArrayDeque<String>()

    @JvmStatic
    @Synchronized
    fun onTabsClosed(tabIds: List<String>) {
        closed.addAll(tabIds)
        while (closed.size > 20) closed.removeFirst()
    }

    @JvmStatic
    @Synchronized
    fun recentlyClosed(): List<String> = closed.toList()
}
