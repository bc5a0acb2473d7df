package unnamed

/**
 * A home site as the edit screen (EditHomeSiteActivity) saves it: its id (null for a new site),
 * title, url and the server's timestamp, if the site came from the server.
 */
data class WebsiteQuery(
    val id: String?,
    val title: String,
    val url: String,
    val addedAt: Long?,
) {
    /** The grid entry for this site; a site without an id gets a new one. */
    fun toHomeSite(): ShortcutItem =
        ShortcutItem(id ?: KeyNormalizer.generateId(), title.ifBlank { url }, url, null, addedAt, "user", false)
}
