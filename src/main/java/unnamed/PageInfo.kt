package unnamed

/** A visited page as the history records it: its url and its title (blank titles fall back to the url). */
data class PageInfo(@JvmField val url: String, @JvmField val title: String?)
