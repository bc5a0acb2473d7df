/*
 * Sends one request from a source script through MusicUrlBridgeInterface to a real server on
 * 127.0.0.1. The bridge must answer the script with a blocked-host error, and the server must
 * never be reached.
 */
package unnamed

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A source script's requests through the `LxBridge`: a private host is refused, as result URLs are. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicUrlWebBridgeTest {
    @Test
    fun aScriptRequestToThisMachineIsRefusedAndNeverSent() {
        val hits = AtomicInteger()
        // The server counts every request it receives, so a zero count at the end proves nothing
        // was sent.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> hits.incrementAndGet(); ex.sendResponseHeaders(200, 2); ex.responseBody.use { it.write("ok".toByteArray()) } }
            start()
        }
        try {
            val bridge = MusicUrlWebBridge(RuntimeEnvironment.getApplication())
            val webView = bridge.getWebView()
            // Request id 7 is the id the script's callback must echo back in __lx_onResponse.
            MusicUrlBridgeInterface(bridge).request(7, "http://127.0.0.1:${server.address.port}/", "{}")

            var answer: String? = null
            val deadline = System.currentTimeMillis() + 10_000
            // The answer arrives asynchronously. Each pass sleeps, idles the main looper so posted
            // work runs, and reads the last script the WebView evaluated. The loop gives up after
            // ten real-time seconds.
            while (answer == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
                answer = shadowOf(webView).lastEvaluatedJavascript
            }
            // The assertion's failure message is the whole answer, so a wrong reply shows up in
            // the report.
            assertTrue(answer.orEmpty(), answer.orEmpty().startsWith("__lx_onResponse(7, \"blocked host\""))
            assertEquals(0, hits.get())
        } finally {
            server.stop(0)
        }
    }
}
