/*
 * Checks FeedbackApi.reply against a local HTTP server that imitates the feedback thread endpoint.
 * The server holds one thread "t1" whose message list lives in messages. A POST to its replies
 * path from device "device-1" appends the reply and returns the whole thread, another device gets
 * 403, and any other thread id gets 404, each with an error message in JSON. useNodes writes the
 * base URLs the client should try into the "api_zones" preferences and applies them before a
 * request is made.
 */
package unnamed

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedbackApiTest {
    /** The backend's feedback threads: one thread "t1" of this device; a reply is appended to it. */
    private val messages = JSONArray().put(JSONObject().put("author", "user").put("body", "The page is blank").put("created_at", 1L))
    /**
     * Port 0 lets the system pick a free port; the real port is read back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/v1/feedback/threads/") { ex ->
            val path = ex.requestURI.path
            // The thread check comes first, so a POST to an unknown thread is 404 even from the
            // right device.
            val (code, answer) = when {
                !path.startsWith("/api/v1/feedback/threads/t1") -> 404 to JSONObject().put("ok", false).put("error", "no such thread")
                ex.requestMethod == "POST" && path.endsWith("/replies") -> {
                    val body = JSONObject(ex.requestBody.bufferedReader().readText())
                    // A wrong device_id is refused before anything is appended, which the second
                    // test checks through messages.length().
                    if (body.optString("device_id") != "device-1") {
                        403 to JSONObject().put("ok", false).put("error", "not your thread")
                    } else {
                        messages.put(JSONObject().put("author", "user").put("body", body.getString("body")).put("created_at", 2L))
                        200 to JSONObject().put("ok", true).put("data", thread())
                    }
                }
                else -> 200 to JSONObject().put("ok", true).put("data", thread())
            }
            val bytes = answer.toString().toByteArray()
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    private fun thread() = JSONObject().put("id", "t1").put("subject", "Blank page").put("status", "open").put("messages", messages)

    private fun useNodes(vararg bases: String) {
        val context = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so applyZones already sees the new comma-joined list.
        context.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", bases.joinToString(",")).commit()
        ClickSources.applyZones(context)
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun replyIsPostedAndTheThreadComesBackWithIt() {
        // The first node refuses connections; the request goes on to the next one.
        useNodes("http://127.0.0.1:1", "http://127.0.0.1:${server.address.port}")
        val thread = FeedbackApi.reply("device-1", "t1", "Still blank")
        assertEquals("t1", thread.threadId)
        assertEquals(listOf("The page is blank", "Still blank"), thread.messages.map { it.body })
    }

    @Test
    fun refusedRequestsCarryTheStatusAndTheServersMessage() {
        useNodes("http://127.0.0.1:${server.address.port}")
        // Each case is a thread id, the expected status code and the expected message, taken from
        // the server's "error" field.
        for ((threadId, status, message) in listOf(Triple("t1", 403, "not your thread"), Triple("t9", 404, "no such thread"))) {
            try {
                FeedbackApi.reply("someone-else", threadId, "hello")
                fail("expected FeedbackApiException")
            } catch (e: FeedbackApiException) {
                assertEquals(status, e.statusCode)
                assertEquals(message, e.message)
            }
        }
        assertTrue(messages.length() == 1)
    }
}
