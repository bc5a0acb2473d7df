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
    private lateinit var proxy: HttpServer

    /** A local ECH proxy: hosts under ".down" are unreachable (502 + X-Ech-Upstream-Error); others answer with what arrived. */
    companion object {
        /** The JVM's HttpURLConnection (unlike Android's) drops a Host header unless this is set before its first use. */
        @JvmStatic
        @org.junit.BeforeClass
        fun allowHostHeader() {
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true")
        }
    }

    @Before
    fun startProxy() {
        ConnectionFactory.mainFrameFailures.set(0)
        ConnectionFactory.echCooldownUntil = 0L
        proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 20264), 0)
        proxy.createContext("/") { ex ->
            val host = ex.requestHeaders.getFirst("Host")
            if (host.endsWith(".down")) {
                ex.responseHeaders.add("X-Ech-Upstream-Error", "connect $host refused")
                ex.sendResponseHeaders(502, -1)
            } else {
                val body = "host=$host path=${ex.requestURI} ua=${ex.requestHeaders.getFirst("User-Agent")} " +
                    "xrw=${ex.requestHeaders.getFirst("X-Requested-With")} ch=${ex.requestHeaders.getFirst("Sec-CH-UA")}"
                ex.responseHeaders.add("Content-Type", "text/plain; charset=\"UTF-8\"")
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

    private fun request(url: String, headers: Map<String, String>, mainFrame: Boolean = false) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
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
    }

    @Test
    fun gatewayErrorsThrowAndTwoMainFrameOnesStartTheCooldown() {
        val url = "https://site.down/"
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
    fun textFetchTakesOnlyHttpsAndReadsTheBodyThroughTheProxy() {
        val context = RuntimeEnvironment.getApplication()
        try {
            ConnectionFactory.fetchTextWithRetry(context, "http://example.test/x", "*/*", "ua")
            fail("http accepted")
        } catch (expected: IllegalArgumentException) {
        }
        assertEquals(
            "host=example.test path=/list.json ua=tester xrw=null ch=null",
            ConnectionFactory.fetchTextWithRetry(context, " https://example.test/list.json ", "application/json", "tester")
        )
    }
}
