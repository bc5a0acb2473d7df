package unnamed

/**
 * An official home site from the remote config (`data.sites[]`): title, url, optional icon, the
 * server's id and uuid, and whether the site opens behind the age gate.
 */
data class SiteEntry(
    @JvmField val title: String,
    @JvmField val url: String,
    @JvmField val icon: String?,
    @JvmField val id: Long?,
    @JvmField val uuid: String?,
    @JvmField val ageGateEnabled: Boolean,
)
