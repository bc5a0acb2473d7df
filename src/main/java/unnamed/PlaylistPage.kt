package unnamed

/** One page of the playlist API's public playlists. */
data class PlaylistPage(
    val items: List<IppPlaylistSummary>,
    val offset: Int,
    val limit: Int,
    val total: Int,
    val hasMore: Boolean,
    val gateways: List<String>,
) {
    /** An empty page at [offset]: no playlists, nothing more. */
    constructor(offset: Int) : this(emptyList(), offset, 20, 0, false, emptyList())
}
