package unnamed

/** A site of the site catalogue (More Sites): server id, uuid, title, url, icon. */
data class SiteQuery(
    val id: Long?,
    val uuid: String?,
    val title: String,
    val url: String,
    val icon: String?,
    val ageGateEnabled: Boolean,
)
