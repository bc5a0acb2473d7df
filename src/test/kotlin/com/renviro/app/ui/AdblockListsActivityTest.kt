package com.renviro.app.ui

import android.content.Context
import android.widget.Button
import com.renviro.browser.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.AdBlockFilter
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdblockListsActivityTest {
    /** A list server: each list file is a rule blocking "<list name>-ads.test"; "broken" lists answer 500. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val broken = mutableSetOf<String>()

    @Before
    fun startServer() {
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.trim('/').removeSuffix(".txt")
            val body = "[Adblock Plus 2.0]\n||$name-ads.test^\n".toByteArray()
            if (name in broken) {
                exchange.sendResponseHeaders(500, -1)
            } else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun update(activity: AdblockListsActivity) {
        activity.findViewById<Button>(R.id.button_adblock_update).performClick()
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.updating && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertFalse(activity.updating)
    }

    @Test
    fun updateNowFetchesTheListsAndTheirRulesBlock() {
        val activity = Robolectric.buildActivity(AdblockListsActivity::class.java).setup().get()
        activity.getSharedPreferences("adblock_sources", Context.MODE_PRIVATE).edit()
            .putString("base_url", "http://127.0.0.1:${server.address.port}/").commit()

        update(activity)
        assertEquals(activity.getString(R.string.adblock_list_toast_updated, 3), ShadowToast.getTextOfLatestToast())
        assertTrue(AdBlockFilter.shouldBlockRequest("https://x.easyprivacy-ads.test/t.gif", "https://site.org/"))

        update(activity)
        assertEquals(activity.getString(R.string.adblock_list_toast_unchanged), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedListIsReportedAndTheOthersStillLoad() {
        val activity = Robolectric.buildActivity(AdblockListsActivity::class.java).setup().get()
        val prefs = activity.getSharedPreferences("adblock_sources", Context.MODE_PRIVATE)
        prefs.edit().putString("base_url", "http://127.0.0.1:${server.address.port}").commit()
        broken += "easylistchina"

        update(activity)
        assertEquals(activity.getString(R.string.adblock_list_toast_partial, 2, 1), ShadowToast.getTextOfLatestToast())
        assertTrue(AdBlockFilter.shouldBlockRequest("https://easylist-ads.test/a.js", "https://site.org/"))
        assertFalse(AdBlockFilter.shouldBlockRequest("https://easylistchina-ads.test/a.js", "https://site.org/"))

        // with every list unreachable and nothing unchanged, the failure toast shows
        prefs.edit().putString("custom_url", "http://127.0.0.1:${server.address.port}/custom.txt").commit()
        broken += listOf("easylist", "easyprivacy", "custom")
        update(activity)
        assertEquals(activity.getString(R.string.adblock_list_toast_failed), ShadowToast.getTextOfLatestToast())
    }
}
