package unnamed

/**
 * Tabs of the music screen. MusicSearchViewModel.selectTab switches on the ordinal: 1 reloads
 * the library, 2 to 4 reload the playlists.
 */
enum class SearchTab {
    SEARCH,
    LIBRARY,
    MY_PLAYLISTS,
    PLAYLIST_DETAIL,
    DOWNLOADS,
}

/** Everything the music screen shows, as one value of MusicViewModel.uiState (MusicScrollListener's MusicUiState). */
data class MusicUiState(
    val tab: SearchTab,
    val source: String,
    val query: String,
    val isSearching: Boolean,
    val isLoadingMore: Boolean,
    val page: Int,
    @JvmField val hasMore: Boolean,
    val hasSearched: Boolean,
    val results: List<FavoriteSong>,
    val favorites: List<FavoriteSong>,
    val history: List<FavoriteSong>,
    val localTracks: List<FavoriteSong>,
    val albumResults: List<String>,
    val artistResults: List<String>,
    val playlists: List<PlaylistRef>,
    val detailTracks: List<FavoriteSong>,
    val detailTitle: String?,
    val detailSubtitle: String?,
    val detailCover: String?,
    val detailDescription: String?,
    val isLoadingLibrary: Boolean,
    val isLoadingPlaylists: Boolean,
    val isLoadingDetail: Boolean,
    val discoverTracks: List<FavoriteSong>,
    val topArtists: List<String>,
    val topAlbums: List<String>,
    val discoverPlaylists: List<IppPlaylistSummary>,
    val isLoadingDiscover: Boolean,
    val discoverMessage: String?,
    val libraryMessage: String?,
    val errorMessage: String?,
    val emptyMessage: String?,
    val favoriteKeys: Set<String>,
    val downloadedKeys: Set<String>,
    val selectedKeys: Set<String>,
    val downloads: List<FavoriteSong>,
    val selectedSong: FavoriteSong?,
    val detailExtras: Map<String, String>,
    val selectedPlaylistId: Long? = null,
    /** The search's count line ("N results, more below"). */
    val statusText: String? = null,
    /** The local playlist an upload runs for. */
    val pendingPlaylistId: Long? = null,
    /** Keys of the songs being downloaded. */
    val downloadQueue: Set<String> = emptySet(),
) {
    /** The first page of a search is loading (MusicScrollListener's names). */
    @JvmField val loading: Boolean = isSearching

    /** The next page of the search is loading. */
    @JvmField val appending: Boolean = isLoadingMore

    /** The search results the list shows; none outside the search tab, so scrolling there loads no page. */
    @JvmField val items: List<FavoriteSong> = if (tab == SearchTab.SEARCH) results else emptyList()
}

typealias MusicState = MusicUiState

/** A local playlist as the playlist tab lists it. */
data class PlaylistRef(
    @JvmField val id: Long,
    @JvmField val name: String,
    val description: String,
    val coverPath: String?,
    val trackCount: Int,
    val syncState: String?,
)

/** The library lists read together: favourites, play history, local (downloaded) tracks and their keys. */
data class ListsResult(
    val favorites: List<FavoriteSong>,
    val history: List<FavoriteSong>,
    val localTracks: List<FavoriteSong>,
    val downloadedKeys: Set<String>,
)
