package unnamed

import android.net.Uri
import android.webkit.WebResourceRequest
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConnectionFactoryTest {
    // The JVM's HttpURLConnection sends the Host header (as Android's does) only with
    // -Dsun.net.http.allowRestrictedHeaders=true, which the pom's surefire argLine sets.
    private lateinit var proxy: HttpServer

    /** A local ECH proxy: hosts under ".down" are unreachable (502 + X-Ech-Upstream-Error); others answer with what arrived. */
    @Before
    fun startProxy() {
        // The failure count and the cooldown are static, so they are reset before each test;
        // otherwise gateway errors from an earlier test would carry over.
        ConnectionFactory.mainFrameFailures.set(0)
        ConnectionFactory.echCooldownUntil = 0L
        proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 20264), 0)
        proxy.createContext("/") { ex ->
            val host = ex.requestHeaders.getFirst("Host")
            // With an empty default, a query without id= gives an empty id and falls through to
            // the echo branch.
            val id = ex.requestURI.query?.substringAfter("id=", "")
            if (host.endsWith(".down")) {
                ex.responseHeaders.add("X-Ech-Upstream-Error", "connect $host refused")
                // A length of -1 sends the 502 with no body.
                ex.sendResponseHeaders(502, -1)
            } else if (!id.isNullOrEmpty()) {
                ex.responseHeaders.add("Content-Type", "application/zip")
                ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"file-$id.zip\"")
                ex.sendResponseHeaders(200, id.length.toLong())
                ex.responseBody.use { it.write(id.toByteArray()) }
            } else {
                // A header that did not arrive is printed as null, which is how the assertions see
                // that a header was dropped.
                val body = "host=$host path=${ex.requestURI} ua=${ex.requestHeaders.getFirst("User-Agent")} " +
                    "xrw=${ex.requestHeaders.getFirst("X-Requested-With")} ch=${ex.requestHeaders.getFirst("Sec-CH-UA")}"
                ex.responseHeaders.add("Content-Type", "text/plain; charset=\"UTF-8\"")
                // Connection is a hop-by-hop header, and the first test checks that it is stripped
                // from the response ConnectionFactory returns.
                ex.responseHeaders.add("Connection", "close")
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            ex.close()
        }
        proxy.start()
    }

    @After
    fun stopProxy() = proxy.stop(0)

    /**
     * A minimal GET request that is never a redirect, carrying the given headers and the
     * main-frame and gesture flags.
     */
    private fun request(url: String, headers: Map<String, String>, mainFrame: Boolean = false, gesture: Boolean = false) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = gesture
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = headers
    }

    @Test
    fun aWebViewRequestReachesTheProxyAsChromeWithItsOriginInTheHostHeader() {
        val url = "https://example.test:8443/a b/app.js?q=1"
        val headers = mapOf(
            "User-Agent" to "Mozilla/5.0 (Linux; Android 14; wv) AppleWebKit/537.36 Version/4.0 Chrome/120.0 Mobile",
            "X-Requested-With" to "com.renviro.browser",
            "Sec-CH-UA" to "\"Android WebView\";v=\"120\""
        )
        // The expected echo shows the following: the Host header carries the origin with its port,
        // and the space in the path is percent-encoded. The wv token and Version/4.0 are removed
        // from the User-Agent, X-Requested-With is dropped, and Sec-CH-UA is rewritten to Google
        // Chrome.
        val response = ConnectionFactory.proxyRequest(request(url, headers), Uri.parse(url), "GET", null)
        val body = response.data.bufferedReader().readText()
        assertEquals(
            "host=example.test:8443 path=/a%20b/app.js?q=1 ua=Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 Chrome/120.0 Mobile " +
                "xrw=null ch=\"Google Chrome\";v=\"120\"",
            body
        )
        // text/plain for a .js path becomes JavaScript; the server's charset stays, hop-by-hop headers go.
        assertEquals("application/javascript", response.mimeType)
        assertEquals("UTF-8", response.encoding)
        assertEquals("application/javascript; charset=UTF-8", response.responseHeaders["Content-Type"])
        assertTrue(response.responseHeaders.keys.none { it.equals("Connection", true) })
        // A character outside the BMP (a surrogate pair) is encoded as one code point.
        assertEquals("/a%F0%9F%98%80", ConnectionFactory.buildRequestTarget(Uri.parse("https://example.test/a😀")))
    }

    @Test
    fun gatewayErrorsThrowAndTwoMainFrameOnesStartTheCooldown() {
        val url = "https://site.down/"
        // The first main-frame 502 leaves the failure count at 1. The second sets echCooldownUntil
        // and resets the count to 0, so two failures in a row start the cooldown.
        repeat(2) { n ->
            try {
                ConnectionFactory.proxyRequest(request(url, emptyMap(), mainFrame = true), Uri.parse(url), "GET", null)
                fail("no gateway error")
            } catch (e: UpstreamStatusException) {
                assertEquals(502, e.statusCode)
            }
            assertEquals(if (n == 0) 1 else 0, ConnectionFactory.mainFrameFailures.get())
        }
        assertTrue(ConnectionFactory.echCooldownUntil > 0L)
    }

    @Test
    fun aMainFrameAttachmentTheDownloaderCannotTakeGetsTheHintPageInsteadOfTheFile() {
        // No ECH daemon runs here, so DownloadCoordinator refuses the https download.
        val url = "https://files.test/get?id=7"
        // Given a Context and a gesture, the zip attachment answered for id=7 is offered to the
        // downloader. When the downloader refuses it, an HTML hint page is returned in place of
        // the file.
        val response = ConnectionFactory.proxyRequest(
            request(url, emptyMap(), mainFrame = true, gesture = true), Uri.parse(url), "GET", RuntimeEnvironment.getApplication()
        )
        assertEquals("text/html", response.mimeType)
        assertTrue(response.data.bufferedReader().readText().contains("<p>The page could not be saved</p>"))
    }

    @Test
    fun textFetchTakesOnlyHttpsAndReadsTheBodyThroughTheProxy() {
        val context = RuntimeEnvironment.getApplication()
        // A plain http URL is expected to be rejected with IllegalArgumentException.
        try {
            ConnectionFactory.fetchTextWithRetry(context, "http://example.test/x", "*/*", "ua")
            fail("http accepted")
        } catch (expected: IllegalArgumentException) {
        }
        // The URL is trimmed before use. The echo shows the User-Agent that was passed in and no
        // X-Requested-With or Sec-CH-UA header.
        assertEquals(
            "host=example.test path=/list.json ua=tester xrw=null ch=null",
            ConnectionFactory.fetchTextWithRetry(context, " https://example.test/list.json ", "application/json", "tester")
        )
    }
}
