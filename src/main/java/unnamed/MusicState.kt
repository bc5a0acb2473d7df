package unnamed

/**
 * Tabs of the music screen (MusicStateCollector's sections). MusicSearchViewModel.selectTab
 * switches on the ordinal: 1 reloads the library, 2 to 4 reload the playlists.
 */
enum class MusicSection {
    SEARCH,
    LIBRARY,
    MY_PLAYLISTS,
    PLAYLIST_DETAIL,
    DOWNLOADS;

    companion object {
        /** The library tab holds the favourites and the play history. */
        @JvmField val FAVORITES = LIBRARY
        @JvmField val HISTORY = LIBRARY
    }
}

typealias SearchTab = MusicSection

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
    @JvmField val history: List<FavoriteSong>,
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
    @JvmField val errorMessage: String?,
    @JvmField val emptyMessage: String?,
    val favoriteKeys: Set<String>,
    val downloadedKeys: Set<String>,
    val selectedKeys: Set<String>,
    @JvmField val downloads: List<FavoriteSong>,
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

    // MusicStateCollector's names (its ChapterState is this state).
    @JvmField val section: MusicSection = tab

    /** The line under the search box in the secondary colour: a refused search's message, the search's count line, else discover's message. */
    @JvmField val fallbackError: String? = emptyMessage ?: if (hasSearched) statusText else discoverMessage

    /** Chips: the artists and albums of the search (of the chart before one); no categories (discover's playlists are rows). */
    @JvmField val tags: List<String> = if (hasSearched && results.isNotEmpty()) artistResults else topArtists
    @JvmField val filters: List<String> = if (hasSearched && results.isNotEmpty()) albumResults else topAlbums
    @JvmField val categories: List<String> = emptyList()

    /** Discover's songs and playlists; a search's results stand in their place. */
    @JvmField val tracks: List<FavoriteSong> = if (hasSearched && results.isNotEmpty()) emptyList() else discoverTracks
    @JvmField val rows: List<IppPlaylistSummary> = discoverPlaylists

    /** The local playlists, the one an upload runs for, and the open playlist (title, subtitle, songs, local id). */
    @JvmField val playlistItems: List<PlaylistRef> = playlists
    @JvmField val folderId: Long? = pendingPlaylistId
    @JvmField val title: String? = detailTitle
    @JvmField val subtitle: String? = detailSubtitle
    @JvmField val highlights: List<FavoriteSong> = detailTracks
    @JvmField val playlistId: Long? = if (detailTitle != null) selectedPlaylistId else null
    @JvmField val highlightId: Map<String, String> = detailExtras

    /** The open playlist's songs are loading. */
    @JvmField val compact: Boolean = isLoadingDetail

    /** A list other than the search's first page is loading. */
    @JvmField val refreshing: Boolean = isLoadingMore || isLoadingLibrary || isLoadingPlaylists || isLoadingDiscover

    /** The music source named above the lists. */
    @JvmField val headline: String = source

    /** The search page never closes: a search's results show on it in place of discover's songs. */
    @JvmField val finished: Boolean = false

    /** The songs' marks: favourite, downloaded, downloading. */
    @JvmField val sortKey: Set<String> = favoriteKeys
    @JvmField val sortDir: Set<String> = downloadedKeys
    @JvmField val sortMode: Set<String> = downloadQueue

    /** The lists of the tabs: discover's songs, favourites, play history. */
    @JvmField val albums: List<FavoriteSong> = tracks
    @JvmField val artists: List<FavoriteSong> = favorites
    @JvmField val genres: List<FavoriteSong> = history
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
    @JvmField val history: List<FavoriteSong>,
    val localTracks: List<FavoriteSong>,
    val downloadedKeys: Set<String>,
)
