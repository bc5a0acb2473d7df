/*
 * Drives BrowserWebViewClient for the current tab of a TabSession, using a Robolectric WebView.
 * Tab-update callbacks and history calls are recorded in lists. navigate wraps a URL in a
 * main-frame GET request made with a user gesture. shouldOverrideUrlLoading returns false to let
 * the WebView load the URL itself, and true when the client has dealt with it, by starting another
 * app or by loading a page into the tab.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrowserWebViewClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = TabSession(SearchEngine.GOOGLE)
    private val tab = session.currentTab()
    private val updates = ArrayList<String>()
    private val history = ArrayList<String>()
    /**
     * The first callback receives the id of an updated tab, and the second receives a URL to
     * record, whose other argument the test ignores.
     */
    private val client = BrowserWebViewClient(session, tab.id, { updates.add(it) }, { url, _ -> history.add(url) })
    private val webView = WebView(app)

    private fun navigate(url: String) = client.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    })

    @Test
    fun webAndInternalLinksStayInTheTabAndOtherSchemesGoToAnotherApp() {
        assertFalse(navigate("https://example.test/page"))
        assertFalse(navigate("about:blank"))
        // No activity was started, so the web link and about:blank both stayed in the tab.
        assertNull(shadowOf(app).nextStartedActivity)

        // The tel link is handed off as a browsable VIEW intent that carries the same data.
        assertTrue(navigate("tel:123"))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel:123", dial.dataString)
        assertTrue(dial.hasCategory(Intent.CATEGORY_BROWSABLE))

        // An intent: link to a web page with no target app opens in the tab itself.
        assertTrue(navigate("intent://example.test/deal#Intent;scheme=https;end"))
        // With no app to handle it, the link is loaded in the tab at the address built from its
        // host, its path and the scheme named in the fragment.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("https://example.test/deal", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aFinishedPageUpdatesItsTabAndOnlyNewWebPagesGoToHistory() {
        // A finished page sets the tab's URL and loaded flag and reports the tab's id once.
        client.onPageFinished(webView, "https://example.test/a")
        assertEquals("https://example.test/a", tab.url)
        assertTrue(tab.loaded)
        assertEquals(listOf(tab.id), updates)

        // The second call is a reload and the third is about:blank, so only the first call reaches
        // history.
        client.doUpdateVisitedHistory(webView, "https://example.test/a", false)
        client.doUpdateVisitedHistory(webView, "https://example.test/a", true)
        client.doUpdateVisitedHistory(webView, "about:blank", false)
        assertEquals(listOf("https://example.test/a"), history)
    }
}
