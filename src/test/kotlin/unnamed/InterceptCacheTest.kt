/*
 * Checks InterceptCache, a shared in-memory response cache that is cleared after each test. store
 * feeds one response through storeResponse and returns its header map, so a test can see headers
 * the cache added, such as the default Cache-Control for playlists. The first test lists which
 * responses are kept. The second fills the cache past its byte limit and checks how readBody
 * splits bodies at 4 MiB.
 */
package unnamed

import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InterceptCacheTest {
    @After
    fun clear() = InterceptCache.clearAll()

    private fun store(url: String, code: Int = 200, headers: Map<String, String> = emptyMap(), size: Int = 10, method: String = "GET"): LinkedHashMap<String, String> {
        val h = LinkedHashMap(headers)
        InterceptCache.storeResponse(method, url, null, "HTTP/1.1", "OK", code, "OK", h, ByteArray(size), Uri.parse(url))
        return h
    }

    @Test
    fun playlistsAndSegmentsAreCachedWithDefaultLifetimesOthersByTheirHeaders() {
        val playlist = store("https://v.example/live/index.m3u8")
        assertEquals("public, max-age=60", playlist["Cache-Control"])
        store("https://v.example/live/720p/video3.jpg")
        store("https://v.example/page.html")                                   // no lifetime
        store("https://v.example/a.js", headers = mapOf("cache-control" to "max-age=30, no-store"))
        store("https://v.example/b.js", headers = mapOf("Cache-Control" to "max-age=30"), method = "POST")
        store("https://v.example/c.js", headers = mapOf("Cache-Control" to "public, max-age=30"))
        store("https://v.example/seg1.ts", code = 404)
        // Kept are the playlist, the video segment and c.js. Dropped are page.html without a
        // lifetime, a.js with no-store, the POST and the 404. Three bodies of 10 bytes give 30.
        assertEquals(3, InterceptCache.cache.size)
        assertEquals(30L, InterceptCache.cacheBytes.get())
    }

    @Test
    fun oldestEntriesAreEvictedPastTheByteLimitAndLargeBodiesStayStreamed() {
        repeat(7) {
            store("https://v.example/s$it.ts", size = 4 * 1024 * 1024)
            // The pause gives the entries distinct timestamps, so the oldest one is well defined.
            Thread.sleep(2)
        }
        // Seven 4 MiB entries against a 24 MiB limit leave six, with s0 gone.
        assertEquals(6, InterceptCache.cache.size)
        assertTrue(InterceptCache.cacheBytes.get() <= 24L * 1024 * 1024)
        assertNull(InterceptCache.cache.keys.map { (it as CacheKey).url }.firstOrNull { it.endsWith("s0.ts") })

        // With 4 MiB plus 5 bytes, the first 4 MiB are read into header and the remaining 5 stay
        // in the stream; a body of exactly 4 MiB is buffered whole.
        val big = InterceptCache.readBody(ByteArrayInputStream(ByteArray(4 * 1024 * 1024 + 5)))
        big as PushbackEntry
        assertEquals(4 * 1024 * 1024, big.header.size)
        assertEquals(5, big.stream.readBytes().size)
        assertEquals(4 * 1024 * 1024, (InterceptCache.readBody(ByteArrayInputStream(ByteArray(4 * 1024 * 1024))) as BufferedBody).body.size)
    }
}
