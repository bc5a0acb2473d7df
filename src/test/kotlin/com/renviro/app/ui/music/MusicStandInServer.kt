/*
 * Serves the music chart, keyword search and playlist endpoints over HTTP on a loopback port,
 * answering from the songs and playlists lists given at construction. The init block registers one
 * handler per path prefix and starts serving at once. install then writes baseUrl into the music
 * preferences and re-runs MusicApiUtils.init so the app's requests come here. Each handler parses
 * the query string with query, builds a JSONObject and sends it through reply with status 200.
 * stop should be called when a test ends so the port is released.
 */
package com.renviro.app.ui.music

import android.content.Context
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject
import unnamed.MusicApiUtils

/**
 * Test stand-in for the chart/search source and the playlist API on 127.0.0.1: it keeps a small
 * catalogue and answers each request from it (chart, keyword search with paging, playlist pages
 * and manifests).
 */
class MusicStandInServer(private val songs: List<JSONObject>, private val playlists: List<JSONObject>) {
    /**
     * Port 0 lets the system pick a free port, and baseUrl reads the bound port back, so several
     * servers can run side by side.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/api/bd/bang/bang_info") { reply(it, chart()) }
        http.createContext("/api/search/music") { reply(it, search(query(it))) }
        // HttpServer matches contexts by path prefix, so this one context answers both the
        // playlist list and single playlists; playlistApi tells them apart by what follows the
        // prefix.
        http.createContext("/api/v1/playlists") { reply(it, playlistApi(it.requestURI.path, query(it))) }
        http.start()
    }

    /**
     * Points the music code's settings at this server. AndroidViewModelFactory keeps the first
     * test's Application in a static; it is dropped so view models get this test's one.
     */
    fun install(context: Context) {
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // The chart and playlist base URLs both point at this one server.
        context.getSharedPreferences(MusicApiUtils.PREFS, 0).edit()
            .putString(MusicApiUtils.KEY_CHART_BASE_URL, baseUrl)
            .putString(MusicApiUtils.KEY_PLAYLIST_BASE_URL, baseUrl)
            .commit()
        MusicApiUtils.init(context)
    }

    /**
     * A delay of 0 stops the server at once, without waiting for open exchanges to finish.
     */
    fun stop() = http.stop(0)

    /**
     * A missing query gives an empty map. Pieces without "=" are dropped, and each piece is split
     * at its first "=" only. Values are URL-decoded but keys are not, and a repeated key keeps its
     * last value. For example, "keyword=a%20b&pn=2" gives keyword to "a b" and pn to "2".
     */
    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }

    /**
     * Returns at most the first 30 songs, while total is the full catalogue size as a string.
     */
    private fun chart(): JSONObject =
        JSONObject().put("data", JSONObject().put("musiclist", JSONArray(songs.take(30))).put("total", songs.size.toString()))

    /**
     * The match is case-insensitive on name or artist, and an empty keyword matches every song. pn
     * is 1-based and rn is the page size. For example, with 45 hits, pn=2 and rn=30, the first 30
     * are dropped and 15 are returned, with total "45".
     */
    private fun search(query: Map<String, String>): JSONObject {
        val keyword = query["keyword"].orEmpty()
        val page = query["pn"]?.toIntOrNull() ?: 1
        val size = query["rn"]?.toIntOrNull() ?: 30
        val hits = songs.filter { it.optString("name").contains(keyword, true) || it.optString("artist").contains(keyword, true) }
        val slice = hits.drop((page - 1) * size).take(size)
        return JSONObject().put("data", JSONObject().put("musiclist", JSONArray(slice)).put("total", hits.size.toString()).put("pn", page))
    }

    private fun playlistApi(path: String, query: Map<String, String>): JSONObject {
        // An empty remainder after the prefix means the list endpoint; anything else is taken as a
        // playlist id.
        val id = path.removePrefix("/api/v1/playlists").trim('/')
        if (id.isEmpty()) {
            // offset and limit default to 0 and 20. Each item is copied through toString so that
            // removing tracks leaves the stored playlist intact, and the list carries trackCount
            // instead of the tracks.
            val offset = query["offset"]?.toIntOrNull() ?: 0
            val limit = query["limit"]?.toIntOrNull() ?: 20
            val items = playlists.drop(offset).take(limit).map {
                JSONObject(it.toString()).put("trackCount", it.getJSONArray("tracks").length()).apply { remove("tracks") }
            }
            return JSONObject().put("ok", true).put(
                "data",
                JSONObject().put("items", JSONArray(items)).put("offset", offset).put("limit", limit).put("total", playlists.size),
            )
        }
        // An unknown id answers ok=false with no data.
        val playlist = playlists.firstOrNull { it.getString("playlistId") == id } ?: return JSONObject().put("ok", false)
        return JSONObject().put("ok", true).put(
            "data",
            JSONObject().put("playlistId", id).put("manifest", JSONObject().put("protocol", "ipp").put("version", 1).put("playlistId", id)
                .put("tracks", withSources(playlist.getJSONArray("tracks")))),
        )
    }

    /** Each manifest track with its audio address on this server (`sources`), as the playlist API gives it. */
    private fun withSources(tracks: JSONArray): JSONArray = JSONArray((0 until tracks.length()).map { i ->
        JSONObject(tracks.getJSONObject(i).toString()).apply {
            // The copied track gets one 128k source whose uri is baseUrl/audio/<trackId>.wav, and
            // the stored track is left unchanged.
            put("sources", JSONArray().put(JSONObject().put("quality", "128k").put("cid", "")
                .put("uri", "$baseUrl/audio/${getString("trackId")}.wav").put("mimeType", "audio/wav").put("bitrate", 128000)))
        }
    })

    /**
     * The Content-Length is set from the byte count before the body is written. Closing the stream
     * through use completes the exchange.
     */
    private fun reply(exchange: HttpExchange, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /**
         * Every song gets duration "200" and a picture address built from its id.
         */
        fun song(id: String, name: String, artist: String, album: String) =
            JSONObject().put("id", id).put("name", name).put("artist", artist).put("album", album)
                .put("duration", "200").put("pic", "http://img/$id.jpg")

        /**
         * Track ids are "<playlistId>-<index>", so playlist("p1", "T", "a", "b") gives p1-0 and
         * p1-1; manifestCid is "m" followed by the id.
         */
        fun playlist(id: String, title: String, vararg trackTitles: String) =
            JSONObject().put("playlistId", id).put("title", title).put("description", "").put("coverCid", "")
                .put("coverUri", "").put("manifestCid", "m$id").put("updatedAt", "2026-01-01")
                .put("tracks", JSONArray(trackTitles.mapIndexed { i, t -> JSONObject().put("trackId", "$id-$i").put("title", t) }))
    }
}
