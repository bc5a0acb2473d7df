package unnamed

/** The ids, url keys and hosts of the sites on the home grid, to find a site already there. */
class HomeSiteIndex(
    @JvmField val ids: Set<String>,
    @JvmField val keys: Set<String>,
    @JvmField val hosts: Set<String>,
)
