package unnamed

/**
 * A site of the home grid: its id, title, url, icon, the server's timestamp, the category
 * ("official" or "user") and whether it is pinned.
 */
data class ShortcutItem(
    val id: String,
    @JvmField val title: String,
    @JvmField val url: String,
    @JvmField val iconUrl: String?,
    val timestamp: Long?,
    val category: String,
    val pinned: Boolean,
)
