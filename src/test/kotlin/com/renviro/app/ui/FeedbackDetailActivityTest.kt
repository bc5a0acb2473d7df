/*
 * Tests replies in FeedbackDetailActivity against a local HttpServer holding one thread, t1, for
 * this device. The handler answers a GET carrying this device's id and appends a POST reply from
 * this device unless refuseReplies is set. Everything else gets 409 with the error text that the
 * refusal test expects as a toast. loads counts successful thread loads so a reload can be seen,
 * and open() starts the screen on t1 and waits for the first message before each test replies
 * through reply().
 */
package com.renviro.app.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.renviro.browser.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.ClickSources
import unnamed.SettingsRepository
import unnamed.waitUntil

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedbackDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server compares incoming device ids with this value.
     */
    private val deviceId = SettingsRepository(app).getDeviceId()
    /**
     * Counts successful GETs of the thread; the server thread updates it while the test thread
     * reads it.
     */
    private val loads = AtomicInteger()
    /**
     * Volatile because the test thread sets it while the server thread reads it.
     */
    @Volatile private var refuseReplies = false

    /** The backend's thread "t1" of this device; a reply from this device is appended to it. */
    private val messages = JSONArray().put(JSONObject().put("author", "user").put("body", "The page is blank").put("created_at", 1L))
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/v1/feedback/threads/") { ex ->
            val thread = JSONObject().put("id", "t1").put("subject", "Blank page").put("status", "open").put("messages", messages)
            val query = ex.requestURI.rawQuery.orEmpty()
            val (code, answer) = when {
                // Only an exact query with this device's id counts as a load; a GET with any other
                // query falls through to the 409 branch.
                ex.requestMethod == "GET" && query == "device_id=$deviceId" -> {
                    loads.incrementAndGet()
                    200 to JSONObject().put("ok", true).put("data", thread)
                }
                ex.requestMethod == "POST" && !refuseReplies -> {
                    val body = JSONObject(ex.requestBody.bufferedReader().readText())
                    // A POST from another device id gets 403 and leaves the thread unchanged.
                    if (body.optString("device_id") == deviceId) {
                        messages.put(JSONObject().put("author", "user").put("body", body.getString("body")).put("created_at", 2L))
                        200 to JSONObject().put("ok", true).put("data", thread)
                    } else {
                        403 to JSONObject().put("ok", false).put("error", "not your thread")
                    }
                }
                else -> 409 to JSONObject().put("ok", false).put("error", "thread is closed")
            }
            val bytes = answer.toString().toByteArray()
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @Before
    fun setUp() {
        // Points the app's api_zones base url at this server before each test.
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", "http://127.0.0.1:${server.address.port}").commit()
        ClickSources.applyZones(app)
    }

    @After
    fun tearDown() = server.stop(0)

    private fun open(): FeedbackDetailActivity {
        val intent = Intent(app, FeedbackDetailActivity::class.java).putExtra("thread_id", "t1")
        val activity = Robolectric.buildActivity(FeedbackDetailActivity::class.java, intent).setup().get()
        // The first message appearing shows that the initial load has finished.
        waitUntil { activity.findViewById<TextView>(R.id.feedback_thread).text.contains("The page is blank") }
        return activity
    }

    private fun reply(activity: FeedbackDetailActivity, text: String) {
        activity.findViewById<TextInputEditText>(R.id.feedback_body).setText(text)
        activity.findViewById<View>(R.id.feedback_submit).performClick()
    }

    @Test
    fun aReplyIsSentAndTheThreadShowsIt() {
        val activity = open()
        reply(activity, "Still blank")
        waitUntil { activity.findViewById<TextView>(R.id.feedback_thread).text.contains("Still blank") }
        assertEquals("", activity.findViewById<TextInputEditText>(R.id.feedback_body).text.toString())
        assertTrue(activity.findViewById<View>(R.id.feedback_submit).isEnabled)
        assertEquals(app.getString(R.string.feedback_reply_ok), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedReplyShowsTheServersMessageAndReloadsTheThread() {
        val activity = open()
        // Counts the loads so far, to tell a reload after the refusal apart from the first load.
        val loadsBefore = loads.get()
        refuseReplies = true
        // A blank reply is not sent at all.
        reply(activity, "   ")
        assertEquals(app.getString(R.string.feedback_body_required), ShadowToast.getTextOfLatestToast())
        // With refuseReplies set, the POST takes the 409 branch, so the app receives the error
        // text that the next wait looks for.
        reply(activity, "Hello?")
        waitUntil { ShadowToast.getTextOfLatestToast() == "thread is closed" }
        // A 4xx answer reloads the thread; the button is usable again.
        waitUntil { loads.get() > loadsBefore }
        assertTrue(activity.findViewById<View>(R.id.feedback_submit).isEnabled)
        // The refused reply was never appended, so only the seed message remains.
        assertEquals(1, messages.length())
    }
}
