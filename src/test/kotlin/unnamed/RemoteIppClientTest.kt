/*
 * Tests RemoteIppClient against PlaylistBackend servers on 127.0.0.1. Their base URLs go into
 * api_zones and are applied through ClickSources; a backend marked down is listed ahead of a live
 * one to show calls move past a failing node. Covers creating a playlist, uploading a track as a
 * multipart form, listing and reading playlists, the empty page on failure, and syncing the remote
 * music switch into the music_feature preferences that decide whether a menu item shows.
 */
package unnamed

import android.content.Context
import com.renviro.app.BrowserApp
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A backend node on 127.0.0.1 keeping its own playlists and app switches; with [down] set it
 * answers 503. (No PATCH: the JVM's HttpURLConnection under Robolectric refuses that method, so
 * publishPlaylist can't be driven here.)
 */
class PlaylistBackend : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port, which baseUrl reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Playlists keyed by id, in a concurrent map because handlers run on a server thread while the
     * test reads.
     */
    val playlists = ConcurrentHashMap<String, JSONObject>()
    @Volatile var musicEnabled = true
    @Volatile var down = false
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    init {
        // One context catches every path under /api/v1/, and handle routes by the segments after
        // that prefix.
        server.createContext("/api/v1/") { ex -> handle(ex) }
        server.start()
    }

    private fun handle(ex: HttpExchange) {
        // While down, every request gets 503 before its body is read.
        if (down) return answer(ex, 503, JSONObject().put("ok", false))
        // ISO-8859-1 maps each byte to one char, so binary audio survives and a field's length
        // equals its byte count.
        val body = ex.requestBody.readBytes().toString(StandardCharsets.ISO_8859_1)
        // For example, /api/v1/playlists/pl1/tracks splits into playlists, pl1, tracks.
        val parts = ex.requestURI.path.removePrefix("/api/v1/").split('/')
        when {
            parts == listOf("settings") -> answer(ex, 200, ok(JSONObject().put("musicEnabled", musicEnabled)))
            parts == listOf("playlists") && ex.requestMethod == "POST" -> {
                // The id follows the number of stored playlists, so the first is pl1 and the
                // second pl2.
                val id = "pl" + (playlists.size + 1)
                val json = JSONObject(body)
                playlists[id] = JSONObject().put("playlistId", id).put("title", json.getString("title"))
                    .put("description", json.getString("description")).put("tracks", JSONArray())
                answer(ex, 200, ok(JSONObject().put("playlist_id", id)))
            }
            // Any other method on /playlists lists every playlist sorted by id, each with its
            // track count.
            parts == listOf("playlists") -> {
                val items = JSONArray()
                playlists.values.sortedBy { it.getString("playlistId") }.forEach {
                    items.put(JSONObject().put("playlistId", it.getString("playlistId")).put("title", it.getString("title"))
                        .put("trackCount", it.getJSONArray("tracks").length()))
                }
                answer(ex, 200, ok(JSONObject().put("items", items)))
            }
            else -> {
                // Any other path treats its second segment as a playlist id; an unknown id gets
                // 404.
                val playlist = playlists[parts[1]] ?: return answer(ex, 404, JSONObject().put("ok", false))
                when {
                    // A two-segment path returns the playlist wrapped in an ipp manifest with its
                    // tracks.
                    parts.size == 2 -> answer(ex, 200, ok(JSONObject().put("playlistId", playlist.getString("playlistId"))
                        .put("manifest", JSONObject().put("protocol", "ipp").put("version", 1)
                            .put("playlistId", playlist.getString("playlistId")).put("title", playlist.getString("title"))
                            .put("tracks", playlist.getJSONArray("tracks")))))
                    parts.size == 3 && parts[2] == "tracks" -> {
                        val title = formField(body, "title")
                        val audio = formField(body, "audio")
                        // A missing or empty title or audio part is refused with 400, which is how
                        // an empty audio file is rejected.
                        if (title.isEmpty() || audio.isEmpty()) return answer(ex, 400, JSONObject().put("ok", false))
                        // Track ids append -t and the 1-based track number to the playlist id, so
                        // the first track of pl1 is pl1-t1.
                        val trackId = playlist.getString("playlistId") + "-t" + (playlist.getJSONArray("tracks").length() + 1)
                        playlist.getJSONArray("tracks").put(JSONObject().put("trackId", trackId).put("title", title).put("bytes", audio.length))
                        answer(ex, 200, ok(JSONObject().put("track_ids", JSONArray().put(trackId))))
                    }
                    else -> answer(ex, 404, JSONObject().put("ok", false))
                }
            }
        }
    }

    private fun ok(data: JSONObject) = JSONObject().put("ok", true).put("data", data)

    /**
     * Finds the part whose headers name the field and skips to the blank line ending those
     * headers. Returns the text up to the next CRLF followed by --, where the next boundary line
     * begins. A missing field gives an empty string.
     */
    private fun formField(body: String, name: String): String {
        val at = body.indexOf("name=\"$name\"")
        if (at < 0) return ""
        val start = body.indexOf("\r\n\r\n", at) + 4
        return body.substring(start, body.indexOf("\r\n--", start))
    }

    /**
     * Writes the JSON as UTF-8 with its exact length and closes the body, which completes the
     * exchange.
     */
    private fun answer(ex: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(StandardCharsets.UTF_8)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}

@RunWith(RobolectricTestRunner::class)
class RemoteIppClientTest {
    private val app = RuntimeEnvironment.getApplication() as BrowserApp
    /**
     * JUnit builds a new instance per test, so each test gets a fresh up backend and a dead one
     * that answers 503 to everything.
     */
    private val up = PlaylistBackend()
    private val dead = PlaylistBackend().also { it.down = true }

    /**
     * Writes the bases, in the given order, into api_zones and applies them so RemoteIppClient's
     * calls go to these nodes.
     */
    private fun useNodes(vararg nodes: PlaylistBackend) {
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
            .putString("base_urls", nodes.joinToString(",") { it.baseUrl }).commit()
        ClickSources.applyZones(app)
    }

    @After
    fun stop() {
        up.close()
        dead.close()
    }

    @Test
    fun aPlaylistIsCreatedFilledAndReadBackPastADeadNode() {
        // dead is listed first, so each call meets a 503 before reaching up.
        useNodes(dead, up)
        val audio = File(app.cacheDir, "song.mp3").apply { writeBytes(ByteArray(64) { 'a'.code.toByte() }) }
        // The backend stores the title exactly as sent, yet it reads back as "Road trip", so
        // createPlaylist trims it.
        val created = RemoteIppClient.createPlaylist(app, "dev-1", " Road trip ", "for the road")
        assertEquals("pl1", created!!.playlistId)
        // The backend's answer holds only playlist_id, so the draft status comes from the client.
        assertEquals("draft", created.status)
        // uploadTrack returns the first track id the backend assigns.
        assertEquals("pl1-t1", RemoteIppClient.uploadTrack(app, "dev-1", "pl1", audio, "Morning", "", "", 0.0, null))
        val page = RemoteIppClient.fetchPlaylists(app, 0)
        assertEquals(listOf("pl1"), page.items.map { it.playlistId })
        assertEquals(1, page.items[0].trackCount)
        val detail = RemoteIppClient.fetchPlaylist(app, "pl1")!!
        assertEquals("Road trip", detail.manifest.title)
        assertEquals(1, detail.manifest.tracks.size)
    }

    @Test
    fun aRejectedUploadOrNoLiveNodeGivesNothing() {
        useNodes(up)
        // Creates pl1 so the upload below reaches an existing playlist, and only the empty audio
        // part causes the rejection.
        RemoteIppClient.createPlaylist(app, "dev-1", "Empty", "")
        val empty = File(app.cacheDir, "empty.mp3").apply { writeBytes(ByteArray(0)) }
        // The 400 answer makes uploadTrack return null.
        assertNull(RemoteIppClient.uploadTrack(app, "dev-1", "pl1", empty, "Silence", "", "", 0.0, null))

        useNodes(dead)
        // With only a dead node, createPlaylist gives null. fetchPlaylists still returns a page
        // that carries the requested offset 40 with no items.
        assertNull(RemoteIppClient.createPlaylist(app, "dev-1", "Other", ""))
        val page = RemoteIppClient.fetchPlaylists(app, 40)
        assertEquals(40, page.offset)
        assertTrue(page.items.isEmpty())
    }

    @Test
    fun theRemoteMusicSwitchHidesTheMusicMenuItemAndADeadNodeKeepsIt() {
        val prefs = app.getSharedPreferences("music_feature", Context.MODE_PRIVATE)
        // The layout starts with every NavigationEvent visible, so the size check shows exactly
        // one item is hidden.
        val layout = MenuLayout(NavigationEvent.entries.toList(), emptyList())
        useNodes(up)
        up.musicEnabled = false
        // The sync reads musicEnabled from the settings endpoint and stores it as enabled in
        // music_feature.
        runBlocking { RemoteIppClient().syncMusicFeatureFlag(app) }
        assertFalse(prefs.getBoolean("enabled", true))
        val filtered = RemoteIppClient.applyMusicFeatureFilter(layout, app)
        assertEquals(NavigationEvent.entries.size - 1, filtered.visibleItems.size)
        // The item with ordinal 32 is the one the filter drops.
        assertTrue(filtered.visibleItems.none { it.ordinal == 32 })

        useNodes(dead)
        // A failed sync leaves the stored false in place instead of resetting it.
        runBlocking { RemoteIppClient().syncMusicFeatureFlag(app) }
        assertFalse(prefs.getBoolean("enabled", true))
        useNodes(up)
        up.musicEnabled = true
        runBlocking { RemoteIppClient().syncMusicFeatureFlag(app) }
        // Once the switch is back on, the item with ordinal 32 is visible again.
        assertNotNull(RemoteIppClient.applyMusicFeatureFilter(layout, app).visibleItems.firstOrNull { it.ordinal == 32 })
    }
}
