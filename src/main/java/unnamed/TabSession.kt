package unnamed

import java.util.UUID

/**
 * The open tabs and which one is current. Callers that read several members together hold [lock];
 * a session never stays empty: with no tab left it falls back to one home tab.
 */
class TabSession(
    @JvmField var searchEngine: SearchEngine,
) {
    @JvmField val lock = Any()

    @JvmField val tabList: ArrayList<TabState> = ArrayList()

    /** The live list of tabs, in tab-strip order. */
    val tabs: MutableList<TabState>
        get() = tabList

    /** Index of the current tab in [tabs]. */
    @JvmField var currentIndex: Int = 0

    init {
        clear()
    }

    /** Replaces every tab by one home tab and selects it. */
    fun clear() {
        synchronized(lock) {
            tabList.clear()
            tabList.add(newTab(HOME_URL))
            currentIndex = 0
        }
    }

    fun currentTab(): TabState = synchronized(lock) {
        if (tabList.isEmpty()) clear()
        tabList[currentIndex.coerceIn(0, tabList.size - 1)]
    }

    fun findTab(id: String): TabState? = synchronized(lock) { tabList.firstOrNull { it.id == id } }

    /** A copy of the tab list, safe to iterate while tabs change. */
    fun tabList(): List<TabState> = synchronized(lock) { ArrayList(tabList) }

    fun allTabIds(): ArrayList<String> = synchronized(lock) { tabList.mapTo(ArrayList()) { it.id } }

    /** The ids of [ids] that still name an open tab, in the given order. */
    fun existingIds(ids: List<String>): List<String> = synchronized(lock) {
        ids.filter { id -> tabList.any { it.id == id } }
    }

    /** The open tabs whose ids are in [ids], in tab-strip order. */
    fun tabsFor(ids: Collection<String>): List<TabState> = synchronized(lock) {
        tabList.filter { it.id in ids }
    }

    /** Appends a tab showing [url] without selecting it. */
    fun createTab(url: String = HOME_URL): TabState = synchronized(lock) {
        newTab(url).also { tabList.add(it) }
    }

    /** Appends a tab showing [url] and selects it. */
    fun addTab(url: String): TabState = synchronized(lock) {
        val tab = createTab(url)
        currentIndex = tabList.size - 1
        tab
    }

    /** Selects [tab]; null opens a new home tab and selects it. */
    fun selectTab(tab: TabState?) {
        synchronized(lock) {
            val index = if (tab == null) -1 else tabList.indexOfFirst { it.id == tab.id }
            if (index >= 0) currentIndex = index else addTab(HOME_URL)
        }
    }

    fun select(index: Int) {
        synchronized(lock) {
            if (index in tabList.indices) currentIndex = index
        }
    }

    /** Points the current tab at [url]. */
    fun openUrl(url: String) {
        currentTab().url = url
    }

    private fun newTab(url: String) = TabState(UUID.randomUUID().toString(), url, "")

    companion object {
        const val HOME_URL = "about:blank"
    }
}
