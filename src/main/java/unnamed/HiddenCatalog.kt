package unnamed

/**
 * The home sites the user hid (hidden_catalog.json): by uuid, server id, url key (host) and loose
 * key (url without scheme).
 */
data class HiddenCatalog(
    val uuids: Set<String> = emptySet(),
    val serverIds: Set<Long> = emptySet(),
    val urlKeys: Set<String> = emptySet(),
    val looseKeys: Set<String> = emptySet(),
)
