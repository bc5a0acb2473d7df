package unnamed

/** The browser menu's items in their order: those shown and those hidden. */
data class MenuLayout(
    @JvmField val visibleItems: List<NavigationEvent>,
    @JvmField val hiddenItems: List<NavigationEvent>,
)

object MenuLayouts {
    /** Every item is shown until the user customises the menu. */
    @JvmField
    val defaultItems: List<NavigationEvent> = NavigationEvent.entries.toList()

    @JvmField
    val defaultLayout = MenuLayout(defaultItems, emptyList())

    /**
     * Reads the stored comma lists of item names (DataStore MENU_VISIBLE / MENU_HIDDEN). Unknown
     * names and repeats are dropped; an item in neither list (one added later) is shown at the
     * end. Nothing stored gives the default layout.
     */
    @JvmStatic
    fun parse(visibleRaw: String?, hiddenRaw: String?): MenuLayout {
        if (visibleRaw.isNullOrBlank() && hiddenRaw.isNullOrBlank()) return defaultLayout
        val visible = names(visibleRaw)
        val hidden = names(hiddenRaw).filter { it !in visible }
        val missing = NavigationEvent.entries.filter { it !in visible && it !in hidden }
        return MenuLayout(visible + missing, hidden)
    }

    private fun names(raw: String?): List<NavigationEvent> =
        (raw ?: "").split(',').map { it.trim() }.mapNotNull { name ->
            NavigationEvent.entries.firstOrNull { it.name == name }
        }.distinct()
}

/** CustomizeMenuActivity names a menu layout its selection: keys shown, labels hidden. */
typealias SelectionState = MenuLayout

val SelectionState.keys: List<NavigationEvent> get() = visibleItems
val SelectionState.labels: List<NavigationEvent> get() = hiddenItems

val MENU_KEYS_PREF get() = SettingsRepository.MENU_VISIBLE
val MENU_LABELS_PREF get() = SettingsRepository.MENU_HIDDEN
