/*
 * Queries one music source's search endpoint for a keyword and page and turns the JSON answer into
 * a SongPage of songs plus paging data. The request asks for 30 songs a page, but items without an
 * id are dropped, so a page may hold fewer. A body that is not a JSON object makes the JSONObject
 * constructor throw, and search does not catch it.
 */
package unnamed

import org.json.JSONObject

/** Song search of one source (by its short name, e.g. "kw"), 30 songs a page. */
class MusicSearchSource(val name: String) {
    fun search(query: String, page: Int): SongPage {
        // The source name and keyword are URL-encoded, while the page number and page size are
        // plain integers.
        val url = MusicApiUtils.chartBaseUrl() + "/api/search/music?source=" + MusicApiUtils.urlEncode(name) +
            "&keyword=" + MusicApiUtils.urlEncode(query) + "&pn=" + page + "&rn=30"
        val root = JSONObject(MusicApiUtils.httpGet(url, emptyMap()))
        // Reads from the data object when the answer has one, and from the root otherwise.
        val data = root.optJSONObject("data") ?: root
        val list = data.optJSONArray("musiclist")
        val tracks = ArrayList<FavoriteSong>()
        if (list != null) {
            for (index in 0 until list.length()) {
                val item = list.optJSONObject(index) ?: continue
                // Falls back to rid when id is blank. A song with neither is skipped.
                val id = item.optString("id").ifBlank { item.optString("rid") }
                if (id.isBlank()) continue
                // Duration is parsed from its text, so "215" and the number 215 both give 215.
                // Text such as "215.0" falls back to optInt, and a missing field gives 0. A blank
                // pic becomes null.
                tracks.add(
                    FavoriteSong(
                        item.optString("name"),
                        item.optString("artist"),
                        name,
                        id,
                        item.optString("album"),
                        item.optString("albumId"),
                        MusicApiUtils.formatDuration(item.optString("duration").toIntOrNull() ?: item.optInt("duration", 0)),
                        item.optString("pic").ifBlank { null },
                    )
                )
            }
        }
        // total comes from the answer when it parses as an integer; otherwise it is the number of
        // songs kept on this page. The page number falls back to the one requested, and pageCount
        // falls back to 0.
        val total = data.optString("total").toIntOrNull() ?: tracks.size
        return SongPage(tracks, name, total, data.optInt("pn", page), data.optInt("pageCount", 0))
    }
}
