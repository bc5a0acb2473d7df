package unnamed

import android.app.Application
import android.content.Context
import com.renviro.app.data.music.MusicDatabase
import com.renviro.app.data.music.MusicDownloadEntity
import com.renviro.app.data.music.MusicFavoriteEntity
import com.renviro.app.data.music.MusicHistoryEntity
import com.renviro.app.data.music.MusicPlaylistEntity
import com.renviro.app.data.music.MusicPlaylistItemEntity
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

/**
 * The music screen's repository: the library in MusicDatabase (favourites, history, playlists,
 * downloads), the saved discover snapshot, search keywords and the last search.
 */
class RemotePlaylistSync(private val application: Application) {
    val database: MusicDatabase = MusicDatabase.getInstance(application)
    private val discoverFile = File(application.filesDir, "music/discover.json")

    init {
        MusicApiUtils.init(application)
        if (DiscoverCache.snapshot == null) {
            DiscoverCache.snapshot = runCatching { readDiscover() }.getOrNull()
        }
    }

    fun observeFavorites(): Flow<List<MusicFavoriteEntity>> = database.favoriteDao().observeAll()

    /** Favourites, play history, the songs on the device (downloaded) and their keys. */
    suspend fun loadLibrary(): ListsResult = ListsResult(getFavoriteTracks(), getHistoryTracks(), getDownloadedTracks(), getDownloadKeys())

    suspend fun getFavoriteTracks(): List<FavoriteSong> =
        database.favoriteDao().getAll().map { SongKeys.fromPayload(JSONObject(it.payloadJson)) }

    suspend fun getHistoryTracks(): List<FavoriteSong> =
        database.historyDao().getRecent(200).map { SongKeys.fromPayload(JSONObject(it.payloadJson)) }

    suspend fun getDownloadKeys(): Set<String> = database.downloadDao().getAll().map { it.trackKey }.toSet()

    suspend fun getPlaylistSummaries(): List<PlaylistRef> =
        database.playlistDao().getAll().map {
            PlaylistRef(it.id, it.name, it.description, it.coverPath, database.playlistItemDao().count(it.id), it.syncState)
        }

    suspend fun getPlaylist(id: Long): MusicPlaylistEntity? = database.playlistDao().getById(id)

    suspend fun getPlaylistItems(id: Long): List<PlaylistTrack> =
        database.playlistItemDao().getItems(id).map { PlaylistTrack(it, SongKeys.fromPayload(JSONObject(it.payloadJson))) }

    /** Adds the song at the end of the playlist; a song already in it stays where it is. */
    suspend fun addToPlaylist(playlistId: Long, song: FavoriteSong) {
        val items = database.playlistItemDao()
        val key = SongKeys.trackKey(song)
        if (items.getItems(playlistId).any { it.trackKey == key }) return
        items.insert(
            MusicPlaylistItemEntity(playlistId, key, song.source, song.songmid, song.name, song.singer,
                SongKeys.payload(song).toString(), items.count(playlistId), null, null)
        )
    }

    suspend fun removePlaylistTrack(playlistId: Long, song: FavoriteSong) {
        database.playlistItemDao().remove(playlistId, SongKeys.trackKey(song))
    }

    /**
     * Syncs an uploaded playlist with its remote copy, which [reader] reads: a song is synced when the copy
     * has its track, else local only; then [synced] runs. Throws when the playlist was never uploaded or its
     * copy can't be read.
     */
    suspend fun syncPlaylist(playlistId: Long, reader: () -> (suspend (String) -> IppPlaylistDetail?), synced: suspend () -> Unit): IppPlaylistDetail {
        val playlist = database.playlistDao().getById(playlistId) ?: throw java.io.IOException("playlist not found")
        val remoteId = playlist.remotePlaylistId ?: throw java.io.IOException("playlist not uploaded")
        val detail = reader()(remoteId) ?: throw java.io.IOException("playlist not found remotely")
        val remoteTracks = detail.manifest.tracks.mapNotNull { (it as? JSONObject)?.optString("trackId") }.toSet()
        val items = database.playlistItemDao().getItems(playlistId)
        var all = true
        for (item in items) {
            val inCopy = item.remoteTrackId != null && item.remoteTrackId in remoteTracks
            if (!inCopy) all = false
            database.playlistItemDao().updateSync(playlistId, item.trackKey, if (inCopy) item.remoteTrackId else null, if (inCopy) "synced" else "local_only")
        }
        database.playlistDao().update(playlist.copy(syncState = if (all) "synced" else "draft", lastSyncedAt = System.currentTimeMillis()))
        synced()
        return detail
    }

    /** Deletes the playlist; its items go with it (ON DELETE CASCADE). */
    suspend fun deletePlaylist(id: Long) {
        database.playlistDao().delete(id)
    }

    suspend fun getDownloadedTracks(): List<FavoriteSong> =
        database.downloadDao().getAll().map { SongKeys.fromPayload(JSONObject(it.payloadJson)) }

    /** The song goes to the top of the play history (played again, it moves up). */
    suspend fun saveHistory(song: FavoriteSong) {
        database.historyDao().upsert(
            MusicHistoryEntity(SongKeys.trackKey(song), song.source, song.songmid, song.name, song.singer, song.albumName,
                song.interval, song.img, song.hash, song.strMediaMid, song.copyrightId, SongKeys.payload(song).toString(), System.currentTimeMillis())
        )
    }

    suspend fun deleteHistory(trackKey: String) {
        database.historyDao().delete(trackKey)
    }

    /** The downloaded file of the song with this key, if it is still there. */
    suspend fun getLocalFile(trackKey: String): File? =
        database.downloadDao().find(trackKey)?.localPath?.let(::File)?.takeIf { it.isFile }

    /** Keeps the last 20 distinct keywords, newest first. */
    fun saveKeyword(keyword: String) {
        val prefs = application.getSharedPreferences("music_search", Context.MODE_PRIVATE)
        val previous = prefs.getString("keywords", "").orEmpty().split('\n').filter { it.isNotBlank() }
        val keywords = (listOf(keyword) + previous.filter { it != keyword }).take(20)
        prefs.edit().putString("keywords", keywords.joinToString("\n")).apply()
    }

    /** The view model whose search this repository runs (set by it). */
    var owner: MusicSearchViewModel? = null

    /** Loads the first page of a search the view model has started (loadSearchPage); the search ends. */
    suspend fun search(source: String, query: String) {
        val model = owner ?: return
        model.loadSearchPage(MusicSearchSource(source), query, 1, model.uiState.value)
        model.uiStateFlow.update { it.copy(isSearching = false) }
    }

    /** Loads the search's next page once the shown one says there is more and none is loading. */
    suspend fun searchMore() {
        val model = owner ?: return
        val state = model.uiState.value
        if (!state.hasSearched || !state.hasMore || state.isSearching || state.isLoadingMore) return
        model.uiStateFlow.update { it.copy(isLoadingMore = true, statusText = model.buildStatusText(it.results.size, true, true)) }
        model.loadSearchPage(MusicSearchSource(state.source), state.query, state.page + 1, model.uiState.value)
    }

    suspend fun loadDownloadedTracks(): List<FavoriteSong> = getDownloadedTracks()

    suspend fun findDownload(track: FavoriteSong): MusicDownloadEntity? = database.downloadDao().find(SongKeys.trackKey(track))

    suspend fun deleteDownload(trackKey: String) {
        database.downloadDao().delete(trackKey)
    }

    /** Takes covers the library already knows for songs that came without one. */
    suspend fun fillCovers(tracks: List<FavoriteSong>) {
        val known = HashMap<String, String>()
        database.favoriteDao().getAll().forEach { row -> row.img?.takeIf { it.isNotBlank() }?.let { known[row.trackKey] = it } }
        database.downloadDao().getAll().forEach { row -> row.img?.takeIf { it.isNotBlank() }?.let { known[row.trackKey] = it } }
        val snapshot = DiscoverCache.snapshot ?: return
        if (snapshot.tracks != tracks) return
        val filled = tracks.map { track ->
            if (track.img.isNullOrBlank()) known[SongKeys.trackKey(track)]?.let { track.copy(img = it) } ?: track else track
        }
        if (filled != tracks) {
            DiscoverCache.snapshot = snapshot.copy(tracks = filled)
            saveDiscover(DiscoverCache.snapshot!!)
        }
    }

    fun saveDiscover(snapshot: DiscoverSnapshot) {
        val playlists = JSONArray()
        snapshot.playlists.forEach {
            playlists.put(
                JSONObject().put("playlistId", it.playlistId).put("title", it.title).put("description", it.description)
                    .put("coverCid", it.coverCid).put("coverUri", it.coverUri).put("manifestCid", it.manifestCid)
                    .put("trackCount", it.trackCount).put("updatedAt", it.updatedAt)
            )
        }
        val json = JSONObject()
            .put("savedAt", snapshot.savedAt)
            .put("tracks", JSONArray(snapshot.tracks.map { SongKeys.payload(it) }))
            .put("topArtists", JSONArray(snapshot.topArtists))
            .put("topAlbums", JSONArray(snapshot.topAlbums))
            .put("playlists", playlists)
        discoverFile.parentFile?.mkdirs()
        discoverFile.writeText(json.toString())
    }

    internal fun readDiscover(): DiscoverSnapshot? {
        if (!discoverFile.isFile) return null
        val json = JSONObject(discoverFile.readText())
        fun strings(name: String): List<String> {
            val array = json.optJSONArray(name) ?: JSONArray()
            return (0 until array.length()).map { array.optString(it) }
        }
        val tracks = json.optJSONArray("tracks") ?: JSONArray()
        val playlists = json.optJSONArray("playlists") ?: JSONArray()
        return DiscoverSnapshot(
            json.optLong("savedAt"),
            (0 until tracks.length()).map { SongKeys.fromPayload(tracks.getJSONObject(it)) },
            strings("topArtists"),
            strings("topAlbums"),
            (0 until playlists.length()).map {
                val item = playlists.getJSONObject(it)
                IppPlaylistSummary(
                    item.optString("playlistId"), item.optString("title"), item.optString("description"),
                    item.optString("coverCid"), item.optString("coverUri"), item.optString("manifestCid"),
                    item.optInt("trackCount"), item.optString("updatedAt"),
                )
            },
        )
    }
}

/** A playlist row with the song it holds. */
data class PlaylistTrack(
    val entity: MusicPlaylistItemEntity,
    val track: FavoriteSong,
)
