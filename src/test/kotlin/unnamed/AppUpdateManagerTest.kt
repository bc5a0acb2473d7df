/*
 * Tests AppUpdateManager.checkForUpdateBadge. It reads update JSON from the URL stored under
 * "update_json_url" in the "app_update_badge" preferences and records the result as
 * "available_version_code". The local server rebuilds its answer from published on every request,
 * so a test switches releases by reassigning it between checks. check runs one check to completion
 * and returns the stored code, or -1 if none is stored.
 */
package unnamed

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppUpdateManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE)

    /** The release the local update server publishes; its JSON is built from it per request. */
    private var published = Triple(47, "", "/app.apk")
    /**
     * The server binds a free loopback port, and apkUrl is built with that same port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/update.json") { exchange ->
            val (code, appId, apk) = published
            val body = """{"versionCode":$code,"appId":"$appId","apkUrl":"http://127.0.0.1:${address.port}$apk"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun check(): Int {
        // runBlocking waits for the suspending check to finish before the preferences are read.
        runBlocking { AppUpdateManager.checkForUpdateBadge(context) }
        return prefs.getInt("available_version_code", -1)
    }

    @Test
    fun aNewerReleaseOfThisAppIsStoredForTheBadgeAndAnOlderOrForeignOneClearsIt() {
        // apply updates the in-memory preferences at once, so the check that follows sees the URL.
        prefs.edit().putString("update_json_url", "http://127.0.0.1:${server.address.port}/update.json").apply()
        assertEquals(47, check())
        published = Triple(46, "", "/app.apk")
        // 46 is not accepted as newer, so the stored code drops from 47 to 0 instead of staying.
        assertEquals(0, check())
        published = Triple(50, "other.app", "/app.apk")
        // A release for another appId also clears the badge, even with a higher version.
        assertEquals(0, check())
        published = Triple(50, context.packageName, "/app.apk")
        // An appId equal to this package name is accepted, and a blank one was accepted above.
        assertEquals(50, check())
    }

    @Test
    fun withoutAnAddressOrWhenTheReadFailsTheStoredVersionStays() {
        // With no URL stored yet, the check keeps 48.
        prefs.edit().putInt("available_version_code", 48).apply()
        assertEquals(48, check())
        // Once the server stops, reading the stored URL fails, and 48 is still kept.
        server.stop(0)
        prefs.edit().putString("update_json_url", "http://127.0.0.1:${server.address.port}/update.json").apply()
        assertEquals(48, check())
    }
}
