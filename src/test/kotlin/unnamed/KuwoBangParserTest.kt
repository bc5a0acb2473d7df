/*
 * Checks KuwoBangParser.fetchBangSongs against a local chart endpoint. startChart serves a
 * catalogue only to requests whose sign equals the uppercase hex MD5 of appId, data and time, and
 * answers code 403 otherwise. It stores the server's URL as the chart base in the MusicApiUtils
 * preferences before init reads them. song builds catalogue entries with HTML-escaped album text
 * and optional id, quality and cover fields, so each test can show how missing or odd fields are
 * treated.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KuwoBangParserTest {
    private var server: HttpServer? = null

    /** Chart endpoint: checks the request's signature and answers its chart from a catalogue. */
    private fun startChart(catalogue: JSONArray, quoted: Boolean = false) {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/api/bd/bang/bang_info") { exchange ->
            val query = exchange.requestURI.rawQuery.split("&").associate {
                // Every pair must contain "=", or the destructuring throws; values are URL-decoded
                // before signing.
                val (k, v) = it.split("=", limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            }
            val sign = MessageDigest.getInstance("MD5")
                .digest((query["appId"] + query["data"] + query["time"]).toByteArray())
                .joinToString("") { "%02X".format(it) }
            // A bad signature still gets HTTP 200, with the refusal carried only in the JSON code.
            val body = if (sign != query["sign"]) {
                JSONObject().put("code", 403).toString()
            } else {
                // total is sent as a string. With quoted set, the whole JSON is wrapped in
                // unescaped double quotes, so the parser must cope with that form too.
                val json = JSONObject().put("data", JSONObject().put("musiclist", catalogue).put("total", catalogue.length().toString())).toString()
                if (quoted) "\"$json\"" else json
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
        server = http
        val context = RuntimeEnvironment.getApplication()
        // commit is synchronous, so init sees the new base URL.
        context.getSharedPreferences(MusicApiUtils.PREFS, 0).edit()
            .putString(MusicApiUtils.KEY_CHART_BASE_URL, "http://127.0.0.1:${http.address.port}/").commit()
        MusicApiUtils.init(context)
    }

    @After
    fun stop() {
        server?.stop(0)
    }

    private fun song(id: String?, name: String, artist: String, minfo: String?, pic: String?, pic120: String?) =
        JSONObject().apply {
            if (id != null) put("id", id)
            // A duration of 245 seconds, 4 × 60 + 5, is expected to show as 04:05.
            put("name", name).put("artist", artist).put("album", "Al &lt;1&gt;").put("duration", "245")
            if (minfo != null) put("n_minfo", minfo)
            if (pic != null) put("pic", pic)
            if (pic120 != null) put("pic120", pic120)
        }

    @Test
    fun chartPageMapsSongsQualitiesAndCovers() {
        // n_minfo holds ";"-separated entries of key:value pairs, and the malformed "bad" entry
        // must be skipped; bitrate 320 maps to "320k" and 2000 to "flac". The entry without an id
        // is dropped from the page.
        startChart(
            JSONArray()
                .put(song("11", "A &amp; B", "X&amp;Y", "level:p,bitrate:320,format:mp3,size:9.1Mb;level:h,bitrate:2000,format:flac,size:30Mb;bad", "http://c/1.jpg", null))
                .put(song(null, "no id", "Z", null, null, null))
                .put(song("12", "C", "Z", "level:x,bitrate:96,format:aac,size:1Mb", "", "http://c/2.jpg")),
            quoted = true,
        )
        val page = KuwoBangParser.fetchBangSongs()
        assertEquals(listOf("11", "12"), page.tracks.map { it.songmid })
        val first = page.tracks[0]
        assertEquals("A & B", first.name)
        // After entity decoding, the "&" between artists becomes "、".
        assertEquals("X、Y", first.singer)
        assertEquals("Al <1>", first.albumName)
        assertEquals("04:05", first.interval)
        assertEquals(listOf(SongQuality("320k", "9.1Mb"), SongQuality("flac", "30Mb")), first.qualities)
        // No known bitrate: the single 128k default; blank pic falls back to pic120.
        assertEquals(listOf(SongQuality("128k", null)), page.tracks[1].qualities)
        assertEquals("http://c/2.jpg", page.tracks[1].img)
        // total comes from the server's field (3), not from the two parsed tracks.
        assertEquals(3, page.total)
        assertEquals(1, page.pageCount)
    }

    @Test
    fun emptyChartIsAnError() {
        startChart(JSONArray())
        val error = runCatching { KuwoBangParser.fetchBangSongs() }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        assertEquals("wbd empty musiclist", error?.message)
    }
}
