package unnamed

enum class ShelfSort { RECENT, NAME }

/** How the reader turns pages: swiping across, or scrolling down. */
enum class TurnMode { HORIZONTAL, VERTICAL }

enum class ThemeMode { DAY, NIGHT, FOLLOW }

/** Chapter caching: how many of how many are cached, and whether it runs. */
data class CacheProgress(val cached: Int = 0, val total: Int = 0, val running: Boolean = false)

/** A book source as the source list shows it. */
data class SourceOption(val key: String, val name: String, val enabled: Boolean, val url: String)
