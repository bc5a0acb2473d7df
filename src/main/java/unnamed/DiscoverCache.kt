package unnamed

/** Discover lists as last loaded: hot songs, their top artists and albums, hot playlists. */
data class DiscoverSnapshot(
    val savedAt: Long,
    val tracks: List<FavoriteSong>,
    val topArtists: List<String>,
    val topAlbums: List<String>,
    val playlists: List<IppPlaylistSummary>,
)

/** The discover snapshot shown first when the music screen opens. */
object DiscoverCache {
    @Volatile
    var snapshot: DiscoverSnapshot? = null
}
