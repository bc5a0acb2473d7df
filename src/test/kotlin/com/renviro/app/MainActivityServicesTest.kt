package com.renviro.app

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.renviro.app.ui.FeedbackActivity
import com.renviro.browser.R
import com.renviro.app.analytics.AnalyticsDatabase
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.InstallationStore
import unnamed.NavigationEvent
import java.net.InetSocketAddress
import java.time.Duration

/** Background services as MainActivity starts and uses them: analytics events and the update badge 3 s after start. */
@RunWith(RobolectricTestRunner::class)
class MainActivityServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun freshState() {
        freshAppDatabase()
        AnalyticsDatabase.instance = null
        freshSettingsDataStore()
        acceptFirstRunTerms()
    }

    @After
    fun finish() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        AnalyticsDatabase.instance = null
    }

    private fun started(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers.add(controller)
        waitFor { controller.get().sessionActive }
        return controller.get()
    }

    @Test
    fun aSearchFromTheAddressBarIsStoredAsAnEventWithConsent() {
        app.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        InstallationStore(app, 1).createInstallation(true)
        val a = started()

        a.onAddressEntered("kittens in boxes")
        shadowOf(Looper.getMainLooper()).idle()

        val dao = AnalyticsDatabase.getInstance(app).analyticsEventDao()
        waitFor { runBlocking { dao.dueEvents(Long.MAX_VALUE) }.any { it.eventName == "browser_search_submitted" } }
        val event = runBlocking { dao.dueEvents(Long.MAX_VALUE) }.first { it.eventName == "browser_search_submitted" }
        assertTrue(event.propertiesJson, event.propertiesJson.contains("address_bar"))
    }

    @Test
    fun threeSecondsAfterStartANewerVersionShowsTheBadge() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/update.json") { ex ->
                val body = """{"versionCode":47,"versionName":"1.5.0","apkUrl":"https://example.com/app.apk"}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val prefs = app.getSharedPreferences("app_update_badge", 0)
            prefs.edit().putString("update_json_url", "http://127.0.0.1:${server.address.port}/update.json").commit()
            val a = started()
            assertEquals(View.GONE, a.binding.updateBadge.visibility)

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            waitFor { a.binding.updateBadge.visibility == View.VISIBLE }
            assertEquals(47, prefs.getInt("available_version_code", 0))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theHomeTileAndTheMenuItemOpenFeedback() {
        val a = started()
        val grid = a.binding.recyclerHomeShortcuts
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 3000)
        val title = a.getString(R.string.feedback_title)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.shortcut_label)?.text?.toString() == title }.performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.browserMenu.getItemView(NavigationEvent.FEEDBACK)!!.performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
