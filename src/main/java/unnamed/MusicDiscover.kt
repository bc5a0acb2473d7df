/*
 * Builds the discover lists on the IO dispatcher: the chart's songs come from KuwoBangParser, and
 * playlists and their songs come from the playlist API at the base URL MusicApiUtils reads from
 * settings. Every fetch swallows failures, so a thrown error, bad JSON or a non-2xx status
 * (httpGet throws) gives an empty list. With no playlist base URL set, the result is an empty list
 * and no request is sent. Playlist songs are built from each manifest's tracks and carry their
 * sources, which MusicCache.resolveAddress tries before any script.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Discover lists: the hot-song chart and the hot playlists of the playlist API. */
object MusicDiscover {
    /** The chart's songs; an unreachable or empty chart gives no songs. */
    suspend fun hotSongs(): List<FavoriteSong> = withContext(Dispatchers.IO) {
        // runCatching turns any failure of the chart fetch into an empty list instead of an
        // exception.
        runCatching { KuwoBangParser.fetchBangSongs().tracks }.getOrDefault(emptyList())
    }

    /** First page of the published playlists (`GET /api/v1/playlists`). */
    suspend fun hotPlaylists(): List<IppPlaylistSummary> = withContext(Dispatchers.IO) {
        val base = MusicApiUtils.playlistBaseUrl() ?: return@withContext emptyList()
        runCatching {
            // Only the first 20 playlists are requested, and the response wraps them as
            // data.items.
            val root = JSONObject(MusicApiUtils.httpGet("$base/api/v1/playlists?offset=0&limit=20", emptyMap()))
            val items = root.optJSONObject("data")?.optJSONArray("items")
            buildList {
                // A missing items array counts as length 0, so the loop body and its !! run only
                // when items is non-null.
                for (index in 0 until (items?.length() ?: 0)) {
                    val item = items!!.optJSONObject(index) ?: continue
                    val id = item.optString("playlistId")
                    // Entries without a playlistId are dropped, since that id is what songsOf
                    // later requests.
                    if (id.isBlank()) continue
                    add(
                        IppPlaylistSummary(
                            id, item.optString("title"), item.optString("description"), item.optString("coverCid"),
                            item.optString("coverUri"), item.optString("manifestCid"), item.optInt("trackCount"),
                            item.optString("updatedAt"),
                        )
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    /** Opens one hot playlist: its songs, each with the audio files (sources) its manifest gives. */
    suspend fun songsOf(playlist: IppPlaylistSummary): List<FavoriteSong> = withContext(Dispatchers.IO) { songsOf(listOf(playlist)) }

    /** A manifest track's `sources` (quality, cid, uri, mimeType, bitrate). */
    fun sourcesOf(sources: JSONArray?): List<IppSource> = (0 until (sources?.length() ?: 0)).mapNotNull { index ->
        sources!!.optJSONObject(index)?.let {
            // Missing fields become empty strings and a missing bitrate becomes 0, through the
            // opt* defaults.
            IppSource(it.optString("quality"), it.optString("cid"), it.optString("uri"), it.optString("mimeType"), it.optLong("bitrate"))
        }
    }

    /** The songs of the playlists' manifests (`GET /api/v1/playlists/{id}`), in playlist order. */
    fun songsOf(playlists: List<IppPlaylistSummary>): List<FavoriteSong> {
        // Makes blocking HTTP calls on the calling thread; only the single-playlist overload
        // switches to IO first.
        val base = MusicApiUtils.playlistBaseUrl() ?: return emptyList()
        // Each playlist is fetched on its own. A failing one adds no songs while the others still
        // do, and the songs are concatenated in list order.
        return playlists.flatMap { playlist ->
            runCatching {
                // The id is URL-encoded so it stays a single path segment.
                val root = JSONObject(
                    MusicApiUtils.httpGet("$base/api/v1/playlists/" + MusicApiUtils.urlEncode(playlist.playlistId), emptyMap())
                )
                // Tracks sit under data.manifest.tracks, and any missing level gives zero tracks.
                val tracks = root.optJSONObject("data")?.optJSONObject("manifest")?.optJSONArray("tracks")
                (0 until (tracks?.length() ?: 0)).mapNotNull { index ->
                    val track = tracks!!.optJSONObject(index) ?: return@mapNotNull null
                    val artists = track.optJSONArray("artists")
                    // Artists are joined with "、", e.g. ["A","B"] gives "A、B"; no artists gives an
                    // empty singer.
                    val singer = (0 until (artists?.length() ?: 0)).joinToString("、") { artists!!.optString(it) }
                    // The fixed source tag "ipp" marks these songs, a missing duration becomes
                    // "00:00", and a blank cover URI becomes null.
                    FavoriteSong(
                        track.optString("title"),
                        singer,
                        "ipp",
                        track.optString("trackId"),
                        track.optString("album"),
                        "",
                        MusicApiUtils.formatDuration(track.optInt("duration", 0)),
                        track.optJSONObject("cover")?.optString("uri")?.ifBlank { null },
                        sources = sourcesOf(track.optJSONArray("sources")),
                    )
                }
            }.getOrDefault(emptyList())
        }
    }
}
