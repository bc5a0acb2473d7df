package unnamed

/** One page of songs from a chart or search source. */
data class SongPage(
    val tracks: List<FavoriteSong>,
    val source: String,
    val total: Int,
    val page: Int,
    val pageCount: Int,
)
