package unnamed

/** Drops what the app keeps aside for tabs that were closed. */
object FileCleaner {
    /** The closed tabs leave the set-apart list (keep-alive and age-gate tabs) and its stored tabs. */
    @JvmStatic
    fun cleanTabs(tabIds: Collection<String>) {
        synchronized(TabCache.lock) {
            TabCache.list.removeAll(tabIds)
            TabCache.stored.removeAll { it.id in tabIds }
        }
    }
}
