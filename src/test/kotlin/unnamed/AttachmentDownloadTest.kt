/*
 * Tests that a main-frame request to a host on the proxied list, sent through
 * ConnectionFactory.proxyRequest, becomes a download when the answer is an attachment. setUp
 * clears the download coordinator's and the connection factory's shared state. It then starts the
 * local answering server on the daemon's port, registers a live process as the daemon, and lists
 * files.test as the proxied host. The page returned to the WebView must have an empty body, while
 * the file is saved in the background. tearDown waits for the download jobs to finish before
 * undoing each change.
 */
package unnamed

import android.net.Uri
import android.webkit.WebResourceRequest
import com.renviro.app.ech.EchDaemonService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/** A page's main-frame attachment, fetched through the ECH proxy, becomes a download instead of a page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AttachmentDownloadTest {
    /**
     * 30,000 bytes repeating 0 to 250, so a truncated or shifted copy fails the byte comparison.
     */
    private val body = ByteArray(30_000) { (it % 251).toByte() }
    // The program's fixed ECH proxy port (the daemon's): here a server that answers with an attachment.
    private val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 20264), 0)
    // Any live process stands for the running daemon.
    private val daemon = ProcessBuilder("sleep", "60").start()
    /**
     * The host list is global, so it is saved here and restored in tearDown.
     */
    private val hostsBefore = HostChecker.allowedHosts.get()

    @Before
    fun setUp() {
        setUpApp()
        // Enqueue times, the main-frame failure count and the ECH cooldown are shared, so they are
        // cleared before the request.
        DownloadCoordinator.lastEnqueueTimes.clear()
        ConnectionFactory.mainFrameFailures.set(0)
        ConnectionFactory.echCooldownUntil = 0L
        proxy.createContext("/") { ex ->
            ex.responseHeaders.add("Content-Type", "application/zip")
            // The attachment disposition marks this answer as a file, and its filename becomes the
            // saved row's name.
            ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"report.zip\"")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        proxy.start()
        // The daemon is registered before the request is made.
        EchDaemonService.daemonProcess = daemon
        // The page's host is one the ECH proxy serves (others are fetched directly).
        HostChecker.allowedHosts.set(setOf("files.test"))
    }

    @After
    fun tearDown() {
        // The test waits for the background download to finish before the proxy and process go
        // away.
        waitUntil { DownloadCoordinator.downloadJobs.isEmpty() }
        EchDaemonService.daemonProcess = null
        HostChecker.allowedHosts.set(hostsBefore)
        daemon.destroy()
        proxy.stop(0)
    }

    @Test
    fun theAttachmentIsDownloadedAndThePageStaysEmpty() {
        val url = "https://files.test/get?id=7"
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf("User-Agent" to "UA/1")
        }
        val page = ConnectionFactory.proxyRequest(request, Uri.parse(url), "GET", RuntimeEnvironment.getApplication())
        // The page gets an HTML document with an empty body instead of the zip bytes.
        assertEquals("text/html", page.mimeType)
        assertEquals("", page.data.bufferedReader().readText().substringAfter("<body>").substringBefore("</body>"))

        // The download runs asynchronously, so the test polls until exactly one row reports
        // completed.
        waitUntil { downloads().singleOrNull()?.status == "completed" }
        val row = downloads().single()
        assertEquals("report.zip", row.fileName)
        assertEquals(url, row.url)
        // The bytes saved under the row's content URI must equal the served body byte for byte.
        assertEquals(body.toList(), savedMedia.getValue(Uri.parse(row.contentUri)).toByteArray().toList())
    }
}
