/*
 * Robolectric tests of MainActivity's background services: analytics events and sessions in
 * AnalyticsDatabase, their upload to a node read from the api_zones preferences, the update badge,
 * and the feedback screens. Each test clears the app database, the analytics singleton and the
 * settings store, and accepts the first-run terms. It then launches through started(), which waits
 * until the activity reports an active session. Endpoints come from a local HttpServer, a
 * HomeBackend or a closed loopback port, and finish resets the analytics singleton and
 * ClickSources.nodeBases.
 */
package com.renviro.app

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Button
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.renviro.app.ui.FeedbackActivity
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.app.ui.SettingsActivity
import com.renviro.app.ui.SiteRowAdapter
import org.robolectric.shadows.ShadowDialog
import stubs.backend.HomeBackend
import unnamed.ClickSources
import unnamed.FeedbackThread
import java.net.InetAddress
import java.net.ServerSocket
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

/**
 * Background services as MainActivity starts and uses them: analytics events, sessions and their
 * upload, the update badge 3 s after start, feedback.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun freshState() {
        freshAppDatabase()
        // Dropping the singleton keeps getInstance from handing back the previous test's database.
        AnalyticsDatabase.instance = null
        freshSettingsDataStore()
        acceptFirstRunTerms()
    }

    @After
    fun finish() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        AnalyticsDatabase.instance = null
        ClickSources.nodeBases = emptyList()
    }

    /** The nodes setting an earlier run left, as the program reads it. */
    private fun pointAt(base: String) {
        // base_urls is written as a saved setting, and applyZones then reads it into ClickSources,
        // so it must be called after the commit.
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", base).commit()
        ClickSources.applyZones(app)
    }

    private fun started(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers.add(controller)
        // sessionActive is set asynchronously, so the launch is polled until it is true.
        waitFor { controller.get().sessionActive }
        return controller.get()
    }

    @Test
    fun aSearchFromTheAddressBarIsStoredAsAnEventWithConsent() {
        app.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        // Consent is on and an installation exists before launch, so the search is recorded.
        InstallationStore(app, 1).createInstallation(true)
        val a = started()

        a.onAddressEntered("kittens in boxes")
        shadowOf(Looper.getMainLooper()).idle()

        val dao = AnalyticsDatabase.getInstance(app).analyticsEventDao()
        // dueEvents(Long.MAX_VALUE) returns every stored event, whatever its due time.
        waitFor { runBlocking { dao.dueEvents(Long.MAX_VALUE) }.any { it.eventName == "browser_search_submitted" } }
        val event = runBlocking { dao.dueEvents(Long.MAX_VALUE) }.first { it.eventName == "browser_search_submitted" }
        // The search's source, address_bar, appears in the event's properties JSON.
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
            // The badge check is pointed at the local manifest, which offers versionCode 47,
            // before launch.
            prefs.edit().putString("update_json_url", "http://127.0.0.1:${server.address.port}/update.json").commit()
            val a = started()
            // Right after start the badge is still hidden, because the check waits 3 s.
            assertEquals(View.GONE, a.binding.updateBadge.visibility)

            // Advancing the looper's clock by 3 s runs the delayed check; the test then polls
            // while the HTTP fetch completes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            waitFor { a.binding.updateBadge.visibility == View.VISIBLE }
            // The version found is saved under available_version_code.
            assertEquals(47, prefs.getInt("available_version_code", 0))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theHomeTileAndTheMenuItemOpenFeedback() {
        val a = started()
        val grid = a.binding.recyclerHomeShortcuts
        // Measuring and laying out the grid creates its child views, so the feedback tile can be
        // found by its label.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 3000)
        val title = a.getString(R.string.feedback_title)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.shortcut_label)?.text?.toString() == title }.performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The menu's FEEDBACK item opens the same activity as the tile.
        a.browserMenu.getItemView(NavigationEvent.FEEDBACK)!!.performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun theProcessLifecycleStartsASessionAndStoresItsSummaryWhenTheAppGoesToTheBackground() {
        app.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        // A node that refuses connections, so the upload leaves the events stored.
        pointAt("http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort })
        started()
        val dao = AnalyticsDatabase.getInstance(app).analyticsEventDao()
        fun names() = runBlocking { dao.dueEvents(Long.MAX_VALUE) }.map { it.eventName }
        waitFor { "session_start" in names() }
        // Pausing and stopping the only activity sends the process lifecycle to the background.
        controllers.single().pause().stop()
        // The process counts as stopped 700 ms after its last activity paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { "session_summary" in names() }
    }

    @Test
    fun theSettingsSwitchTurnsAnalyticsBackOnAndTheUploadWorkSendsItsFirstOpenToTheBackend() {
        // The device's network is up and validated, as the upload's network constraint asks from API 26.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The backend keeps the analytics events it receives in analyticsEvents, keyed by event
        // id.
        HomeBackend(0, "[]").use { backend ->
            pointAt(backend.baseUrl())
            val a = started()
            val identity = InstallationStore(app, 1).preferences
            // A new install starts with analytics on and its first_open.
            waitFor { identity.getString("first_open_event_id", null) != null }
            a.menu(NavigationEvent.SETTINGS)
            val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
            waitFor { !settings.isLoading }
            val switch = settings.binding.switchAnalytics
            assertTrue(switch.isChecked)
            switch.performClick()
            // Turning analytics off removes first_open_event_id.
            waitFor { identity.getString("first_open_event_id", null) == null }
            switch.performClick()
            // Turning analytics on again stores a new id, and the test waits until the backend has
            // received an event under that id.
            waitFor { identity.getString("first_open_event_id", null)?.let { backend.analyticsEvents[it] } != null }
            val sent = backend.analyticsEvents[identity.getString("first_open_event_id", null)]!!
            // The body the backend received is JSON naming the first_open event.
            assertTrue(sent, sent.contains("\"event_name\":\"first_open\""))
        }
    }

    @Test
    fun aNewFeedbackIsListedWithTheTimeTheBackendGaveItsMessage() {
        HomeBackend(0, "[]").use { backend ->
            pointAt(backend.baseUrl())
            val a = started()
            a.menu(NavigationEvent.FEEDBACK)
            val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
            // A non-empty deviceId shows the feedback screen has finished loading.
            waitFor { feedback.deviceId.isNotEmpty() }
            // Taken before submitting, so the message's createdAt must fall between this time and
            // the moment of the check.
            val before = System.currentTimeMillis()
            feedback.findViewById<Button>(R.id.button_feedback_new).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<TextInputEditText>(R.id.edit_body)!!.setText("The page stays white")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            @Suppress("UNCHECKED_CAST")
            val list = feedback.findViewById<SafeRecyclerView>(R.id.recycler).adapter as SiteRowAdapter<FeedbackThread>
            waitFor { list.itemCount == 1 }
            // The list holds one thread with one message, stamped with the time the backend gave
            // it.
            assertTrue(list.items.single().messages.single().createdAt in before..System.currentTimeMillis())
        }
    }
}
