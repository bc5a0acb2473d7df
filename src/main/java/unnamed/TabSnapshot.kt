package unnamed

/** A fixed copy of the tab list and the current index, written to the tabs table off the main thread. */
class TabSnapshot(
    @JvmField val tabs: List<TabState>,
    @JvmField val activeIndex: Int,
)
