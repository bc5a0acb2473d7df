package unnamed

/** One item of the menu being customized (CustomizeMenuActivity). */
data class MenuEntry(@JvmField val event: NavigationEvent)
