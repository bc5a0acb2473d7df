package unnamed

/** Where a home-page link opens: in the current tab, a new foreground tab or a background tab. */
enum class NavigationMode { CURRENT_TAB, NEW_TAB, BACKGROUND_TAB }
