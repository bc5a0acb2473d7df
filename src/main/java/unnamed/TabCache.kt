package unnamed

/**
 * Tabs kept apart at start-up: the ids of keep-alive tabs and of tabs showing the age gate's exit
 * URL ([list]), and the tabs stored from them ([stored]). Read and written under [lock].
 */
object TabCache {
    @JvmField
    val lock = Any()

    @JvmField
    val list: MutableList<String> = ArrayList()

    @JvmField
    val stored: MutableList<TabState> = ArrayList()

    /** The cached ids other than [currentId]: the current tab is never set apart. */
    fun matching(currentId: String): List<String> = synchronized(lock) { list.filter { it != currentId } }

    fun store(tabs: List<TabState>) {
        synchronized(lock) {
            stored.clear()
            stored.addAll(tabs)
        }
    }
}
