package unnamed

/** A site's own settings; null means the site follows the global setting. */
data class SiteOverride(
    val textZoom: Int? = null,
    val desktopMode: Boolean? = null,
    val javaScriptEnabled: Boolean? = null,
    val loadImages: Boolean? = null,
)
