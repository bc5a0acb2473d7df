package unnamed

/** The last search, kept for the process so a reopened music screen shows it again. */
object MusicSearchSession {
    @Volatile var source: String = "kw"
    @Volatile var query: String = ""
    @Volatile var page: Int = 1
    @Volatile var hasMore: Boolean = false
    @Volatile var hasSearched: Boolean = false
    @Volatile var results: List<FavoriteSong> = emptyList()
}
