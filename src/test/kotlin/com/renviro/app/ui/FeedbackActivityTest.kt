/*
 * Runs FeedbackActivity against an in-process JDK HttpServer that imitates the feedback threads
 * endpoint. The test points the app's api_zones base url at the server and waits for the device
 * id, then sends a new feedback through the dialog. It checks that the thread is stored under that
 * device, listed, and opens FeedbackDetailActivity with its id. The server is created and started
 * with the test instance and stopped after each test.
 */
package com.renviro.app.ui

import android.content.Context
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.renviro.browser.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ClickSources
import com.renviro.app.waitFor

/** The feedback list and a new feedback through a local feedback server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedbackActivityTest {
    /** The server's threads by device id; a POST to /threads opens a new one for its device. */
    private val threads = HashMap<String, JSONArray>()
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A POST builds a thread from the body's subject and text and files it under the body's
        // device_id; any other method lists the threads of the device_id in the query.
        createContext("/api/v1/feedback/threads") { ex ->
            val answer = if (ex.requestMethod == "POST") {
                val body = JSONObject(ex.requestBody.bufferedReader().readText())
                // Ids count every thread on the server, so with none stored the first one is t1,
                // which the test expects when a row is opened.
                val thread = JSONObject().put("id", "t" + (threads.values.sumOf { it.length() } + 1)).put("subject", body.optString("subject"))
                    .put("status", "open").put("messages", JSONArray().put(JSONObject().put("author", "user").put("body", body.getString("body")).put("created_at", 1L)))
                threads.getOrPut(body.getString("device_id")) { JSONArray() }.put(thread)
                thread
            } else {
                // Takes the rest of the query after device_id=; with no query the device is empty
                // and so is the list.
                val device = ex.requestURI.rawQuery.orEmpty().substringAfter("device_id=")
                val items = threads[device] ?: JSONArray()
                JSONObject().put("items", items).put("total", items.length())
            }
            // Every answer is wrapped as ok true with data and sent with its exact length.
            val bytes = JSONObject().put("ok", true).put("data", answer).toString().toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun aNewFeedbackIsSentForThisDeviceAndListedAndOpens() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the value is stored before applyZones is called.
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", "http://127.0.0.1:${server.address.port}").commit()
        ClickSources.applyZones(app)
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val list = a.findViewById<SafeRecyclerView>(R.id.recycler)
        waitFor { a.deviceId.isNotEmpty() }
        assertEquals(0, list.adapter!!.itemCount)

        a.findViewById<Button>(R.id.button_feedback_new).performClick()
        // Idles the main looper so the dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A blank message is refused and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(a.getString(R.string.feedback_body_required), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<TextInputEditText>(R.id.edit_subject)!!.setText("Blank page")
        dialog.findViewById<TextInputEditText>(R.id.edit_body)!!.setText("The page stays white")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(setOf(a.deviceId), threads.keys)

        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(FeedbackDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("t1", detail.getStringExtra("thread_id"))
    }
}
