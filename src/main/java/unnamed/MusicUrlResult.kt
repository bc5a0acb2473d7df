package unnamed

/** The probed lines of one request and whether they came from the 60 s cache. */
data class MusicUrlResult(val sources: List<SourceResult>, val fromCache: Boolean)
