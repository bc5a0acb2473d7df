package unnamed

/** How many of a book's chapters are cached, and whether caching runs (NovelSuspendTask task 6). */
data class CacheStatus(val bookUrl: String = "", val cached: Int = 0, val total: Int = 0, val running: Boolean = false)
