package unnamed

import org.json.JSONObject

/** Reads a playlist manifest (`protocol`, `version`, `playlistId`, title, description, cover, tracks). */
object ManifestParser {
    /** Throws when protocol, version or playlistId is missing; tracks stay their JSON objects. */
    @JvmStatic
    fun parse(json: JSONObject): IppManifest {
        val coverJson = json.optJSONObject("cover")
        val cover = coverJson?.let { Cover(it.optString("cid"), it.optString("uri")) }
        val tracksJson = json.optJSONArray("tracks")
        val tracks = ArrayList<JSONObject>()
        for (i in 0 until (tracksJson?.length() ?: 0)) {
            tracksJson!!.optJSONObject(i)?.let { tracks.add(it) }
        }
        return IppManifest(
            json.getString("protocol"),
            json.getInt("version"),
            json.getString("playlistId"),
            json.optString("title"),
            json.optString("description"),
            cover,
            tracks,
        )
    }
}
