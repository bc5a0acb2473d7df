/*
 * Checks that SiteClickReporter sends a click to the configured nodes in order, stops at the first
 * that accepts it, and keeps that node in cachedUrl for the next click. Nodes are stored under
 * base_urls in the api_zones prefs and applied through ClickSources. Two LocalBackend servers play
 * the nodes: one refuses every request and one accepts. cachedUrl is static, so it is cleared
 * before and after each test.
 */
package unnamed

import android.content.Context
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SiteClickReporterTest {
    /**
     * With down set, this backend refuses each request. Its requests counter shows how often it
     * was tried.
     */
    private val failing = LocalBackend().apply { down = true }
    private val working = LocalBackend()

    // A home-site click of an earlier test may have cached its node.
    @Before
    fun clearCachedNode() = SiteClickReporter.cachedUrl.set(null)

    @After
    fun stop() {
        failing.close()
        working.close()
        SiteClickReporter.cachedUrl.set(null)
    }

    private fun configure(vararg bases: String) {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
            .putString("base_urls", bases.joinToString(",")).commit()
        ClickSources.applyZones(app)
    }

    @Test
    fun aClickReachesTheFirstNodeThatAcceptsItAndThatNodeIsTriedFirstNextTime() {
        // The working base is given with a trailing slash, yet cachedUrl holds it without one, so
        // the slash is trimmed before caching.
        configure(failing.baseUrl, working.baseUrl + "/")
        SiteClickReporter.report("News", "https://news.example/", 42L)
        assertEquals(1, working.clicks["https://news.example/"])
        // The failing node was tried once before the working one took the click.
        assertEquals(1, failing.requests.get())
        assertEquals(working.baseUrl, SiteClickReporter.cachedUrl.get())

        SiteClickReporter.report("News", "https://news.example/", 42L)
        assertEquals(2, working.clicks["https://news.example/"])
        // The second click goes straight to the cached node, so the failing node's count stays at
        // 1.
        assertEquals(1, failing.requests.get())
    }

    @Test
    fun whenEveryNodeFailsNothingIsThrownAndNoNodeIsCached() {
        configure(failing.baseUrl)
        // The report returns normally even though its only node refuses, and nothing is cached.
        SiteClickReporter.report("News", "", 7L)
        assertEquals(1, failing.requests.get())
        assertEquals(null, SiteClickReporter.cachedUrl.get())
    }
}
