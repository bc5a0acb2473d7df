package unnamed

import com.renviro.app.ui.CustomizeMenuActivity

/**
 * The customize screen's items split into the shown section and the hidden section
 * (CallbackDispatcher2 kind 6 moves a hidden entry into the shown one). [notifyChanged] writes the
 * two sections back into the screen's items, shown first, and redraws it.
 */
class MenuEntryAdapter(private val activity: CustomizeMenuActivity) {
    @JvmField val visibleItems = ArrayList<MenuEntry>()
    @JvmField val hiddenItems = ArrayList<MenuEntry>()

    init {
        reload()
    }

    /** Takes the sections from the screen's items again. */
    fun reload() {
        visibleItems.clear()
        hiddenItems.clear()
        for ((event, shown) in activity.items) (if (shown) visibleItems else hiddenItems).add(MenuEntry(event))
    }

    fun visibleSectionSize(): Int = visibleItems.size

    /** Fills both sections from [layout] (the menu reset, ClickDispatcher kind 2) and redraws. */
    fun submitItems(layout: MenuLayout) {
        visibleItems.clear()
        hiddenItems.clear()
        layout.visibleItems.forEach { visibleItems.add(MenuEntry(it)) }
        layout.hiddenItems.forEach { hiddenItems.add(MenuEntry(it)) }
        notifyChanged()
    }

    fun notifyChanged() {
        activity.items.clear()
        visibleItems.forEach { activity.items.add(it.event to true) }
        hiddenItems.forEach { activity.items.add(it.event to false) }
        activity.render()
    }
}
