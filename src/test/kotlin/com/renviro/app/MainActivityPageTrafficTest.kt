/*
 * Robolectric tests that open pages in MainActivity and drive its WebView client by hand:
 * intercepted requests, attachment prompts, load errors, injected scripts and per-site script
 * settings. A loopback HttpServer serves the pages and attachments. Some tests first start
 * EchDaemonService so that interception has a proxy to go through. Process-wide state in
 * EchDirectFallback, ConnectionFactory, DownloadCoordinator, NetworkErrorBackoff and
 * RemoteConfigCache is reset around each test. Teardown also cancels and joins any download job,
 * so that its last main-looper post runs inside the test that started it.
 */
package com.renviro.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.renviro.app.ech.EchDaemonService
import com.renviro.app.web.AgeGateJsBridge
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import unnamed.ConnectionFactory
import unnamed.DownloadCoordinator
import unnamed.EchDirectFallback
import unnamed.NetworkErrorBackoff
import unnamed.RemoteConfigCache
import unnamed.SiteSettingsStore
import unnamed.SiteToggle
import unnamed.downloads

/** The page client's requests, errors, scripts and site settings, from a page opened in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityPageTrafficTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every launched controller is kept so that finish can pause, stop and destroy it. Each chain
     * is wrapped in runCatching, so one controller that fails to tear down does not leave the rest
     * running.
     */
    private val controllers = ArrayList<ActivityController<MainActivity>>()
    /**
     * Temporary directory that startEchDaemon makes the app's native library dir; finish deletes
     * it.
     */
    private val libDir = Files.createTempDirectory("ech-lib").toFile()
    /**
     * Set only by startEchDaemon and null in tests that never start the service, which is why
     * finish uses safe calls on it.
     */
    private var daemon: org.robolectric.android.controller.ServiceController<EchDaemonService>? = null

    /** A local site: /files/<name> is an attachment, any other path a page naming it. */
    private val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A single handler answers every path, and the response is chosen from the path alone.
        createContext("/") { ex ->
            val path = ex.requestURI.path
            // The attachment body is 2,000 bytes counting up from 0, wrapping past 127 through
            // toByte. A page body is the short HTML snippet that
            // whileTheEchDaemonRunsAPageComesThroughItsProxy compares against.
            val body = if (path.startsWith("/files/")) ByteArray(2_000) { it.toByte() } else "<p>page $path</p>".toByteArray()
            if (path.startsWith("/files/")) {
                ex.responseHeaders.add("Content-Type", "application/zip")
                // The filename is the last path segment plus .zip, so /files/report becomes
                // report.zip, the name the confirmation dialog is expected to show.
                ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"${path.substringAfterLast('/')}.zip\"")
            } else ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            // /export keeps its text/html type but also gets an attachment header;
            // anHtmlAttachmentConfirmedWithYesIsSaved relies on this mix.
            if (path == "/export") ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"export.html\"")
            // The length is sent before the body, so exactly body.size bytes must follow.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        // The server starts on construction, on port 0 so the OS picks a free one, and finish
        // stops it.
        start()
    }
    /**
     * Pages are named with an https origin on the server's port, although the server itself speaks
     * plain HTTP.
     */
    private val origin = "https://127.0.0.1:${site.address.port}"

    @Before
    fun fresh() {
        // Clears what earlier tests or launches may have left in process-wide objects: main-frame
        // failure counts, the ECH cooldown, download enqueue times and injected scripts.
        freshAppDatabase()
        EchDirectFallback.reset(app)
        ConnectionFactory.mainFrameFailures.set(0)
        // A cooldown that ends at time 0 lies in the past, so no cooldown is in force when a test
        // starts.
        ConnectionFactory.echCooldownUntil = 0L
        DownloadCoordinator.lastEnqueueTimes.clear()
        RemoteConfigCache.injectScripts = null
    }

    @After
    fun finish() {
        // Activities are torn down before the daemon and its process, so no page is left using the
        // proxy while it goes away.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        runCatching { daemon?.destroy() }
        // Kills any daemon process the service left and waits for it to exit before the reference
        // is dropped.
        EchDaemonService.daemonProcess?.destroyForcibly()?.waitFor()
        EchDaemonService.daemonProcess = null
        // The fallback's state is process-wide: its notice minute and generation start over for later tests.
        EchDirectFallback.reset(app)
        EchDirectFallback.lastPostMillis = 0L
        NetworkErrorBackoff.generation = 0
        RemoteConfigCache.injectScripts = null
        app.filesDir.resolve("remote_config").deleteRecursively()
        site.stop(0)
        // A download a test started ends here, not in a later test: its last step posts to the main looper.
        runBlocking { withTimeoutOrNull(10_000) { DownloadCoordinator.downloadJobs.values.forEach { it.cancelAndJoin() } } }
        // Drains the main looper so anything the cancelled jobs posted runs now, before the
        // library directory is deleted.
        shadowOf(Looper.getMainLooper()).idle()
        libDir.deleteRecursively()
    }

    private fun launch(): MainActivity = launchMain().also { controllers.add(it) }.get()

    /** The ECH daemon service runs with the stand-in daemon (libech.so runs stubs/ech/EchDaemonStandIn.java). */
    private fun startEchDaemon() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val source = File("stubs/ech/EchDaemonStandIn.java").absolutePath
        File(libDir, "libech.so").apply {
            // libech.so is a shell script that execs this JVM's java launcher on the Java source
            // file and passes all arguments through unchanged.
            writeText("#!/bin/sh\nexec '$java' '$source' \"$@\"\n")
            setExecutable(true)
        }
        // Redirects the app's native library directory to libDir, where the script was just
        // written.
        app.applicationInfo.nativeLibraryDir = libDir.path
        daemon = Robolectric.buildService(EchDaemonService::class.java, Intent()).create().startCommand(0, 1)
        // The service counts as ready once the proxy port is open and the service no longer holds
        // its mutex.
        waitFor { EchDaemonService.isProxyPortOpen(200) && !daemon!!.get().mutex.isLocked }
    }

    /**
     * A minimal main-frame GET request. hasGesture is the only field the tests vary; the
     * attachment tests set it to true.
     */
    private fun request(url: String, gesture: Boolean = false) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = gesture
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = mapOf("User-Agent" to "UA/1")
    }

    /**
     * Casts getCurrentWebView to a WebView, whose shadow hands the tests the activity's real
     * WebViewClient.
     */
    private fun MainActivity.page(): WebView = getCurrentWebView() as WebView

    @Test
    fun whileTheEchDaemonRunsAPageComesThroughItsProxy() {
        val a = launch()
        a.openPage("$origin/news")
        val client = shadowOf(a.page()).webViewClient
        // Before the daemon runs, shouldInterceptRequest returns null, so WebView would load the
        // page on its own.
        assertNull(client.shouldInterceptRequest(a.page(), request("$origin/news")))

        startEchDaemon()
        // With the daemon running, the same request comes back as a response whose body is exactly
        // what the local server sent for /news.
        val page = client.shouldInterceptRequest(a.page(), request("$origin/news"))!!
        assertEquals("text/html", page.mimeType)
        assertEquals("<p>page /news</p>", page.data.bufferedReader().readText())
    }

    @Test
    fun anAttachmentAsksFirstAndAYesDownloadsIt() {
        startEchDaemon()
        val a = launch()
        a.openPage("$origin/list")
        val client = shadowOf(a.page()).webViewClient
        val blank = client.shouldInterceptRequest(a.page(), request("$origin/files/report", gesture = true))!!
        // With a gesture, the attachment request is answered at once with a page whose body is
        // empty. Nothing is downloaded until the dialog below is confirmed.
        assertEquals("", blank.data.bufferedReader().readText().substringAfter("<body>").substringBefore("</body>"))
        // The dialog appears asynchronously, so the test polls until it is showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(com.renviro.browser.R.string.download_confirm, "report.zip"),
            ask.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Before the answer is given, the downloads list is still empty.
        assertTrue(downloads().isEmpty())

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { downloads().isNotEmpty() }
        // Confirming enqueues one download of the original attachment URL.
        assertEquals("$origin/files/report", downloads().single().url)
        assertTrue(ShadowToast.showedToast(a.getString(com.renviro.browser.R.string.download_started)))
    }

    @Test
    fun anHtmlAttachmentConfirmedWithYesIsSaved() {
        startEchDaemon()
        val a = launch()
        a.openPage("$origin/list")
        // /export is served as text/html, yet its attachment header still leads to the
        // confirmation dialog, and the saved name comes from that header.
        shadowOf(a.page()).webViewClient.shouldInterceptRequest(a.page(), request("$origin/export", gesture = true))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { downloads().isNotEmpty() }
        assertEquals("export.html", downloads().single().fileName)
    }

    @Test
    fun failedPageLoadsOnTwoSitesSwitchToDirectConnectionsAndShowTheNotice() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Gives the active network the INTERNET capability before any load error is reported.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        NetworkErrorBackoff.generation = 0
        startEchDaemon()
        val a = launch()
        // A device has been up for more than the notice's minute.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        a.openPage("$origin/news")
        val client = shadowOf(a.page()).webViewClient
        val refused = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_CONNECT
            override fun getDescription(): CharSequence = "net::ERR_CONNECTION_REFUSED"
        }
        // A single refused connection on one site does not turn on the back-off, and the page
        // still comes through the proxy.
        client.onReceivedError(a.page(), request("https://one.example/"), refused)
        assertFalse(NetworkErrorBackoff.isBackedOff())
        assertNotNull(client.shouldInterceptRequest(a.page(), request("$origin/news")))

        // A second refused connection, this time on another site, turns the back-off on.
        client.onReceivedError(a.page(), request("https://two.example/"), refused)
        assertTrue(NetworkErrorBackoff.isBackedOff())
        // The notice is posted to the main looper, so the looper is idled before echSnackbar is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(a.echSnackbar)
        // While backed off, the client no longer intercepts, so the page would load directly.
        assertNull(client.shouldInterceptRequest(a.page(), request("$origin/news")))
    }

    @Test
    fun theConfigsPageScriptsRunAndTheAgeGateOpensAMarkedTabWithoutTheBridge() {
        // The remote config a start before fetched and kept.
        val script = "window.IkunAgeGate && IkunAgeGate.openBackground('https://exit.example/')"
        // meta.json holds version 1 and one inject script. JSONObject.quote turns the script,
        // quotes included, into a valid JSON string.
        app.filesDir.resolve("remote_config").apply { mkdirs() }.resolve("meta.json")
            .writeText("""{"version":1,"page_inject_scripts":[${org.json.JSONObject.quote(script)}]}""")
        val a = launch()
        a.openPage("https://age.example/")
        val client = shadowOf(a.page()).webViewClient
        // Finishing a page evaluates the config's script in it, and the shadow records it as the
        // last evaluated JavaScript.
        client.onPageFinished(a.page(), "https://age.example/")
        assertEquals(script, shadowOf(a.page()).lastEvaluatedJavascript)

        // What the script does in the page: the bridge opens the exit page in a background tab.
        assertTrue((shadowOf(a.page()).getJavascriptInterface("IkunAgeGate") as AgeGateJsBridge).openBackground("https://exit.example/"))
        // Opening the tab is posted to the main looper, so the looper is idled before the tab list
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = a.session.tabList().single { it.url == "https://exit.example/" }
        // The tab the bridge opened is marked ageGated, while the tab that opened it stays
        // unmarked.
        assertTrue(opened.ageGated)
        assertFalse(a.session.tabList().single { it.url == "https://age.example/" }.ageGated)
        // The marked tab's WebView is created without the age-gate bridge.
        assertNull(shadowOf(a.getOrCreateWebView(opened, false)).getJavascriptInterface("IkunAgeGate"))
    }

    @Test
    fun aPageOfAnotherSiteInTheTabGetsThatSitesSettings() {
        // scripts-off.example is stored with SiteToggle(0, false); the checks below show that this
        // turns JavaScript off for that host.
        SiteSettingsStore.update(app, "scripts-off.example", SiteToggle(0, false))
        val a = launch()
        a.openPage("https://open.example/")
        val client = shadowOf(a.page()).webViewClient
        assertTrue(a.page().settings.javaScriptEnabled)
        // A typed address, then links.
        a.openPage("https://scripts-off.example/")
        assertFalse(a.page().settings.javaScriptEnabled)
        // onPageStarted applies the settings of the new URL's host to the same WebView, so a link
        // back to open.example turns scripts on again.
        client.onPageStarted(a.page(), "https://open.example/", null)
        assertTrue(a.page().settings.javaScriptEnabled)

        // Only the host counts, not the path: /read still gets the scripts-off setting.
        client.onPageStarted(a.page(), "https://scripts-off.example/read", null)
        assertFalse(a.page().settings.javaScriptEnabled)
        client.onPageStarted(a.page(), "https://open.example/next", null)
        assertTrue(a.page().settings.javaScriptEnabled)
    }
}
