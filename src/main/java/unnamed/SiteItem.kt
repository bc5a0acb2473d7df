package unnamed

/**
 * A home site from the remote config or the bundled default_sites.json: its uuid (from the url when
 * it has none), title, url, icon, server id, where it came from ([assetTag], "official") and
 * whether the site is age-gated.
 */
data class SiteItem(
    @JvmField val uuid: String,
    @JvmField val title: String,
    @JvmField val url: String,
    @JvmField val icon: String?,
    @JvmField val id: Long?,
    @JvmField val assetTag: String,
    @JvmField val ageGateEnabled: Boolean,
)
