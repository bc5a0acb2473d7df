package unnamed

/** A list of catalogue sites, as More Sites shows it. */
data class SiteCatalog(val sites: List<SiteQuery>)
