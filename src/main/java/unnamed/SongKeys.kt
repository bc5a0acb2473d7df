/*
 * Builds the text key that identifies a song and converts a FavoriteSong to and from the JSON
 * object stored for it. payload writes every field plus the quality and source lists, and
 * fromPayload reads the same names back, so the two must keep matching field names.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

/** Keys and stored JSON of songs: a song is known by its source and its id there. */
object SongKeys {
    @JvmStatic
    fun trackKey(song: FavoriteSong): String = song.source + "_" + song.songmid

    @JvmStatic
    fun keyOf(song: FavoriteSong): String = trackKey(song)

    /** The song as its source scripts name the fields (`musicInfo`). */
    @JvmStatic
    fun payload(song: FavoriteSong): JSONObject {
        val qualities = JSONArray()
        // Each quality becomes {type, size}; fromPayload turns a blank size back into null.
        song.qualities.forEach { qualities.put(JSONObject().put("type", it.type).put("size", it.size)) }
        return JSONObject()
            .put("name", song.name)
            .put("singer", song.singer)
            .put("source", song.source)
            .put("songmid", song.songmid)
            .put("albumName", song.albumName)
            .put("albumId", song.albumId)
            .put("interval", song.interval)
            .put("img", song.img)
            .put("hash", song.hash)
            .put("strMediaMid", song.strMediaMid)
            .put("copyrightId", song.copyrightId)
            .put("types", qualities)
            .put("sources", JSONArray(song.sources.map { JSONObject().put("quality", it.quality).put("cid", it.cid).put("uri", it.uri).put("mimeType", it.mimeType).put("bitrate", it.bitrate) }))
    }

    @JvmStatic
    fun fromPayload(json: JSONObject): FavoriteSong {
        // A missing types array gives an empty quality list, and entries that are not objects are
        // skipped.
        val types = json.optJSONArray("types") ?: JSONArray()
        val qualities = (0 until types.length()).mapNotNull { index ->
            types.optJSONObject(index)?.let { SongQuality(it.optString("type"), it.optString("size").ifBlank { null }) }
        }
        // isNull is true for both a missing key and JSON null, so either becomes null rather than
        // optString's text.
        fun text(name: String): String? = if (json.isNull(name)) null else json.optString(name)
        return FavoriteSong(
            json.optString("name"),
            json.optString("singer"),
            json.optString("source"),
            json.optString("songmid"),
            json.optString("albumName"),
            json.optString("albumId"),
            text("interval"),
            text("img"),
            text("hash"),
            text("strMediaMid"),
            text("copyrightId"),
            qualities,
            MusicDiscover.sourcesOf(json.optJSONArray("sources")),
        )
    }
}
