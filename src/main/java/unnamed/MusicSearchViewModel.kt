/*
 * Holds the music screen's whole UI as one MutableStateFlow of MusicState, and every method
 * changes it by copying in new fields. The search fields start from MusicSearchSession, and all
 * other lists start empty. Construction launches separate coroutines that load discover, library,
 * playlists and downloads, apply any cached discover snapshot, and reload the library on each
 * favorites emission. Search, tab changes and playlist opening rewrite fields of the same state.
 * Network and storage work goes to searchRepository, which is given this view model as its owner
 * before anything is launched. Java screens read the same flow through the mutableState and state
 * wrappers.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

class MusicViewModel(
    application: Application,
) : AndroidViewModel(application) {
    var searchJob: Job? = null
    val searchRepository = RemotePlaylistSync(application)
    @JvmField val context: Application = application
    /**
     * Only the search-related fields come from MusicSearchSession, so returning to the screen
     * shows the previous query, page and results, while everything else waits for the loaders
     * started in init.
     */
    val uiStateFlow = MutableStateFlow(
        MusicState(
            tab = SearchTab.SEARCH,
            source = MusicSearchSession.source,
            query = MusicSearchSession.query,
            isSearching = false,
            isLoadingMore = false,
            page = MusicSearchSession.page,
            hasMore = MusicSearchSession.hasMore,
            hasSearched = MusicSearchSession.hasSearched,
            results = MusicSearchSession.results,
            favorites = emptyList(),
            history = emptyList(),
            localTracks = emptyList(),
            albumResults = emptyList(),
            artistResults = emptyList(),
            playlists = emptyList(),
            detailTracks = emptyList(),
            detailTitle = null,
            detailSubtitle = null,
            detailCover = null,
            detailDescription = null,
            isLoadingLibrary = false,
            isLoadingPlaylists = false,
            isLoadingDetail = false,
            discoverTracks = emptyList(),
            topArtists = emptyList(),
            topAlbums = emptyList(),
            discoverPlaylists = emptyList(),
            isLoadingDiscover = false,
            discoverMessage = null,
            libraryMessage = null,
            errorMessage = null,
            emptyMessage = when {
                // Restored results win over the queue hint. With no restored results and a
                // non-empty player queue, the queue-playing hint shows instead. Both checks run
                // once, at construction.
                MusicSearchSession.results.isNotEmpty() ->
                    application.getString(R.string.music_search_restored)
                MusicPlayer.instance.state.value.queue.isNotEmpty() ->
                    application.getString(R.string.music_queue_playing_hint)
                else -> null
            },
            favoriteKeys = emptySet(),
            downloadedKeys = emptySet(),
            selectedKeys = emptySet(),
            downloads = emptyList(),
            selectedSong = null,
            detailExtras = emptyMap(),
        )
    )
    /**
     * This is the same MutableStateFlow object, not a read-only copy.
     */
    val uiState = uiStateFlow

    /** The state as the Java screen code reads it: `mutableState.current()`, `state.flow.current()`. */
    @JvmField val mutableState = StateCell(uiStateFlow)
    @JvmField val state = StateView(mutableState)

    /**
     * Each loader runs in its own coroutine, so one waiting on I/O does not delay the others, and
     * the order in which their updates land is not fixed.
     */
    init {
        searchRepository.owner = this
        viewModelScope.launch {
            loadDiscover(false)
        }
        viewModelScope.launch {
            loadLibrary()
        }
        viewModelScope.launch {
            loadPlaylists()
        }
        viewModelScope.launch {
            loadDownloads()
        }
        viewModelScope.launch {
            DiscoverCache.snapshot?.let { applyDiscoverCache(it) }
        }
        viewModelScope.launch {
            // This collection keeps running while the scope lives, and every favorites emission
            // reloads the whole library, so favoriteKeys follow each favorite change.
            searchRepository.observeFavorites().collect { loadLibrary() }
        }
        // Restored results that lack a cover are searched again
        if (MusicSearchSession.results.any { it.img.isNullOrBlank() }) {
            // A blank query is skipped because search would replace the restored message with the
            // empty-keyword message and start nothing.
            if (MusicSearchSession.query.isNotBlank()) {
                search(MusicSearchSession.query)
            }
        }
    }

    /**
     * Replaces the four discover lists wholesale with the snapshot's lists and clears the loading
     * flag and message.
     */
    fun applyDiscoverCache(snapshot: DiscoverSnapshot) {
        uiStateFlow.update {
            it.copy(
                discoverTracks = snapshot.tracks,
                topArtists = snapshot.topArtists,
                topAlbums = snapshot.topAlbums,
                discoverPlaylists = snapshot.playlists,
                isLoadingDiscover = false,
                discoverMessage = null,
            )
        }
    }

    /**
     * Resets only the detail fields and the two messages. The tab and selectedPlaylistId are left
     * as they are.
     */
    fun clearDetail() {
        uiStateFlow.update {
            it.copy(
                detailTracks = emptyList(),
                detailTitle = null,
                detailSubtitle = null,
                detailCover = null,
                detailDescription = null,
                errorMessage = null,
                emptyMessage = null,
                detailExtras = emptyMap(),
            )
        }
    }

    /**
     * With showLoading false, as at startup, the loading flag is never raised, so content already
     * shown stays visible until the final update.
     */
    suspend fun loadDiscover(showLoading: Boolean) {
        if (showLoading) {
            uiStateFlow.update {
                it.copy(isLoadingDiscover = true, discoverMessage = null)
            }
        }
        // coroutineScope waits for both requests. If either throws, the other is cancelled and the
        // exception leaves loadDiscover before any state changes.
        val (loadedTracks, playlists) = coroutineScope {
            val songs = async { MusicDiscover.hotSongs() }
            val lists = async { MusicDiscover.hotPlaylists() }
            songs.await() to lists.await()
        }
        var tracks = loadedTracks
        // Fall back to the songs of the playlists when no songs came back
        if (tracks.isEmpty() && playlists.isNotEmpty()) {
            tracks = withContext(Dispatchers.IO) {
                MusicDiscover.songsOf(playlists)
            }
        }
        // Cover filling is launched on IO and not awaited, so the state update below does not wait
        // for it. It receives the same list that gets cached.
        if (tracks.any { it.img.isNullOrBlank() }) {
            val pending = tracks
            viewModelScope.launch(Dispatchers.IO) {
                searchRepository.fillCovers(pending)
            }
        }
        val topArtists = topTokens(tracks.map { it.singer })
        val topAlbums = topTokens(tracks.map { it.albumName }.filter { it.isNotBlank() })
        // hasData is false only when both lists came back empty. In that case the cache, the saved
        // snapshot and the top artists and albums are all left unchanged.
        val hasData = !(tracks.isEmpty() && playlists.isEmpty())
        if (hasData) {
            val snapshot = DiscoverSnapshot(System.currentTimeMillis(), tracks, topArtists, topAlbums, playlists)
            DiscoverCache.snapshot = snapshot
            withContext(Dispatchers.IO) {
                searchRepository.saveDiscover(snapshot)
            }
        }
        // Empty new lists fall back to what is already shown, so a failed refresh keeps old
        // content. For example, new tracks empty with five new playlists keeps the old tracks and
        // shows the five playlists. The empty message appears only when both shown lists are
        // empty.
        uiStateFlow.update { state ->
            val shownTracks = if (tracks.isNotEmpty()) tracks else state.discoverTracks
            val shownPlaylists = if (playlists.isNotEmpty()) playlists else state.discoverPlaylists
            state.copy(
                discoverTracks = shownTracks,
                topArtists = if (hasData) topArtists else state.topArtists,
                topAlbums = if (hasData) topAlbums else state.topAlbums,
                discoverPlaylists = shownPlaylists,
                isLoadingDiscover = false,
                discoverMessage = if (shownTracks.isEmpty() && shownPlaylists.isEmpty()) {
                    getApplication<Application>().getString(R.string.music_discover_empty)
                } else {
                    null
                },
            )
        }
    }

    /**
     * The repository result is destructured into four parts. favoriteKeys is built from the
     * favorites with SongKeys.keyOf, while downloadedKeys is passed through as given.
     */
    suspend fun loadLibrary() {
        val (favorites, history, localTracks, downloadedKeys) = withContext(Dispatchers.IO) {
            searchRepository.loadLibrary()
        }
        uiStateFlow.update { state ->
            state.copy(
                favorites = favorites,
                history = history,
                localTracks = localTracks,
                favoriteKeys = favorites.map { SongKeys.keyOf(it) }.toSet(),
                downloadedKeys = downloadedKeys,
            )
        }
    }

    /**
     * Unlike the startup load, this raises isLoadingDiscover first.
     */
    fun refreshDiscover() {
        viewModelScope.launch {
            loadDiscover(true)
        }
    }

    suspend fun loadPlaylists() {
        val playlists = withContext(Dispatchers.IO) {
            searchRepository.getPlaylistSummaries()
        }
        uiStateFlow.update {
            it.copy(playlists = playlists)
        }
    }

    suspend fun loadDownloads() {
        val downloads = withContext(Dispatchers.IO) {
            searchRepository.getDownloadedTracks()
        }
        uiStateFlow.update {
            it.copy(downloads = downloads)
        }
    }

    suspend fun findDownload(song: FavoriteSong): MusicDownloadEntity? = searchRepository.findDownload(song)

    /**
     * The file is deleted before the record, and File.delete returns false rather than throwing
     * when the file is missing, so the record is removed either way. The state is not reloaded
     * here.
     */
    suspend fun deleteDownload(song: FavoriteSong, download: MusicDownloadEntity) {
        File(download.localPath).delete()
        searchRepository.deleteDownload(download.trackKey)
    }

    /**
     * Reloads the library first, so downloadedKeys is updated before the downloads list.
     */
    suspend fun refreshDownloads() {
        loadLibrary()
        loadDownloads()
    }

    /**
     * Gives the same path for a song on every call, which lets downloadSong and saveDownload agree
     * on where the file lives.
     */
    private fun downloadFile(song: FavoriteSong) = File(MusicCache.downloadDir(context), SongKeys.trackKey(song))

    /**
     * Fetches the song's audio into the download folder: the file its playback left in the cache, else
     * the address the source scripts give.
     */
    suspend fun downloadSong(song: FavoriteSong): Result<File> = runCatching {
        // Creates the download folder when it is missing.
        val target = downloadFile(song).apply { parentFile?.mkdirs() }
        // A cached copy overwrites any existing target, and return@runCatching makes the copied
        // file the successful result without using the network.
        MusicCache.cachedFile(context, song)?.let { return@runCatching it.copyTo(target, true) }
        // A malformed address or any I/O error ends the block, and runCatching turns it into a
        // failed Result.
        URL(MusicCache.resolveAddress(context, song, false)).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        target
    }

    /**
     * The stored size is the file's length at call time, which File.length gives as 0 for a
     * missing file, so this belongs after downloadSong has finished.
     */
    suspend fun saveDownload(song: FavoriteSong) {
        val file = downloadFile(song)
        searchRepository.database.downloadDao().upsert(
            MusicDownloadEntity(
                SongKeys.trackKey(song), song.source, song.songmid, song.name, song.singer, song.albumName, song.interval,
                song.img, song.hash, song.strMediaMid, song.copyrightId, SongKeys.payload(song).toString(), file.path,
                file.length(), System.currentTimeMillis(),
            )
        )
    }

    /**
     * Runs without waiting, and the history list in the state is not reloaded here.
     */
    fun deleteHistoryItem(id: String) {
        viewModelScope.launch {
            searchRepository.deleteHistory(id)
        }
    }

    fun search(keyword: String) {
        // A keyword that is empty after trimming only sets the empty-keyword message. No request
        // starts and the current results stay.
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) {
            uiStateFlow.update {
                it.copy(
                    errorMessage = null,
                    emptyMessage = getApplication<Application>().getString(R.string.music_search_empty_keyword),
                )
            }
            return
        }
        viewModelScope.launch {
            // The keyword is saved in its own coroutine, alongside the search.
            searchRepository.saveKeyword(trimmed)
        }
        // The search uses whatever source is currently selected, and the updates below do not
        // change it.
        val previousSource = uiStateFlow.value.source
        // An open playlist closes, as changing the tab closes it, so the results show.
        clearDetail()
        // Paging restarts: page 1, hasMore false and results cleared, with isSearching raised.
        uiStateFlow.update {
            it.copy(
                tab = SearchTab.SEARCH,
                query = trimmed,
                isSearching = true,
                isLoadingMore = false,
                page = 1,
                hasMore = false,
                hasSearched = true,
                results = emptyList(),
                errorMessage = null,
                emptyMessage = null,
            )
        }
        // The value returned by the request is not used here.
        viewModelScope.launch {
            searchRepository.search(previousSource, trimmed)
        }
    }

    fun selectTab(tab: SearchTab) {
        // Choosing SEARCH clears the results, hasSearched and hasMore, and any other tab keeps
        // them. Every tab change clears the detail title, subtitle, cover and tracks, but the
        // description and extras are kept.
        uiStateFlow.update {
            it.copy(
                tab = tab,
                // The Discover tab shows discover's lists again: the search, whose results stood in their place, ends.
                hasSearched = it.hasSearched && tab != SearchTab.SEARCH,
                hasMore = it.hasMore && tab != SearchTab.SEARCH,
                results = if (tab == SearchTab.SEARCH) emptyList() else it.results,
                detailTracks = emptyList(),
                detailTitle = null,
                detailSubtitle = null,
                detailCover = null,
            )
        }

        // The branch follows SearchTab's declaration order: ordinal 1 reloads the library,
        // ordinals 2 to 4 reload playlists, and the others load nothing. Reordering the enum
        // changes which load runs.
        when (tab.ordinal) {
            1 -> viewModelScope.launch {
                loadLibrary()
            }
            2, 3, 4 -> viewModelScope.launch {
                loadPlaylists()
            }
        }
    }

    /**
     * Checks are ordered: a count of 0 or less always gives no-results, and loading-more wins over
     * has-more. For example, count 20 with both flags true gives the loading-more text.
     */
    fun resultSummary(count: Int, hasMore: Boolean, loadingMore: Boolean): String {
        val context = getApplication<Application>()
        if (count <= 0) {
            return context.getString(R.string.music_search_no_results)
        }
        val summary = context.getString(R.string.music_search_result_count, count)
        if (loadingMore) {
            return context.getString(R.string.music_search_loading_more, count)
        }
        if (hasMore) {
            return context.getString(R.string.music_search_result_more, count)
        }
        return summary
    }

    fun openSong(result: FavoriteSong) {
        viewModelScope.launch {
            // The looked-up local file is not used here.
            searchRepository.getLocalFile(SongKeys.trackKey(result))
        }
    }

    /** Opens a hot playlist (a remote one) to its songs, which play from the sources its manifest gives. */
    fun openRemotePlaylist(playlist: IppPlaylistSummary) {
        viewModelScope.launch {
            val songs = MusicDiscover.songsOf(playlist)
            // selectedPlaylistId is set to null, so onPlaylistSynced does not reopen a local
            // playlist while a remote one is shown.
            uiStateFlow.update {
                it.copy(
                    tab = SearchTab.PLAYLIST_DETAIL,
                    selectedPlaylistId = null,
                    detailTitle = playlist.title,
                    detailDescription = playlist.description.ifBlank { null },
                    detailTracks = songs,
                    detailExtras = emptyMap(),
                    emptyMessage = if (songs.isEmpty()) context.getString(R.string.music_playlist_no_playable) else null,
                )
            }
        }
    }

    /** Opens the local playlist [id] to its songs. */
    suspend fun openPlaylist(id: Long) = PlaylistRefreshCoroutine(this, id, 2).run()

    suspend fun refreshPlaylists() = loadPlaylists()

    /** The reader of uploaded playlists (RemoteIppClient, the backend nodes), off the main thread. */
    fun fetchRemotePlaylist(@Suppress("UNUSED_PARAMETER") scope: kotlinx.coroutines.CoroutineScope, application: Application): suspend (String) -> IppPlaylistDetail? =
        { remoteId -> withContext(Dispatchers.IO) { RemoteIppClient.fetchPlaylist(application, remoteId) } }

    /** After a sync: the playlist's songs (when it is open) and the playlists list show the new states. */
    suspend fun onPlaylistSynced(playlistId: Long) {
        // The playlist is reopened only when the synced id is the selected one, and the playlists
        // list reloads every time.
        if (uiStateFlow.value.selectedPlaylistId == playlistId) openPlaylist(playlistId)
        loadPlaylists()
    }

    // Counts the first token of each value and returns the most frequent ones
    internal fun topTokens(source: List<String>): List<String> {
        val counts = linkedMapOf<String, Int>()
        source.forEach { title ->
            val text = title.trim()
            if (text.isBlank()) return@forEach
            // Only the part before the first of the four separators counts. For example, "A、B",
            // "A/C" and "D" give A=2 and D=1, so the result is [A, D].
            val keyword = text.split("、", "/", ",", "，").firstOrNull()?.trim().orEmpty()
            if (keyword.isBlank()) return@forEach
            counts[keyword] = (counts[keyword] ?: 0) + 1
        }
        // linkedMapOf keeps first-seen order and sortedByDescending is stable, so tied counts stay
        // in the order they first appeared, and at most 12 keys are returned.
        return counts.entries
            .sortedByDescending { it.value }
            .map { it.key }
            .distinct()
            .take(12)
    }
}
