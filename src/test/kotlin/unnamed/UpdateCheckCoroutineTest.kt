/*
 * Checks checkForUpdate against a local HttpServer serving a JSON body the test can swap. It reads
 * back the app_update_badge preferences and the latest toast. Codes above 46 are stored as
 * available and the seen code only rises. A release naming another application id changes nothing.
 * The up-to-date toast shows only when asked for, while invalid data and failed requests always
 * toast.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.renviro.browser.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** checkForUpdate's version rules: the badge and seen codes, the application id and the prompts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateCheckCoroutineTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val prefs = activity.getSharedPreferences("app_update_badge", Context.MODE_PRIVATE)

    /** The update JSON the local server answers with. */
    private var published = """{"versionCode":47,"apkUrl":"https://example.com/app.apk"}"""
    /**
     * Port 0 lets the system pick a free port, read back into url.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/update.json") { exchange ->
            val body = published.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/update.json"

    @Before
    fun clear() {
        prefs.edit().clear().commit()
        ShadowToast.reset()
    }

    @After
    fun stop() = server.stop(0)

    @OptIn(DelicateCoroutinesApi::class)
    private fun check(code: Int?, flag: Boolean = false, appId: String = ""): Result<String> {
        // A null code leaves published as the test set it. An empty appId is published as an empty
        // applicationId, which checkForUpdate accepts like the app's own.
        if (code != null) published = """{"versionCode":$code,"applicationId":"$appId","apkUrl":"https://example.com/app.apk"}"""
        var result: Result<String>? = null
        GlobalScope.launch(Dispatchers.Main) { result = checkForUpdate(activity, url, flag) }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
        return result!!
    }

    /**
     * -1 means the key was never written.
     */
    private fun codes() = prefs.getInt("available_version_code", -1) to prefs.getInt("seen_version_code", -1)

    @Test
    fun aboveFortySixIsStoredAndTheSeenCodeOnlyRises() {
        check(50)
        assertEquals(50 to 50, codes())
        // A lower code above 46 still replaces the available code, while the seen code stays at
        // 50.
        check(48)
        assertEquals(48 to 50, codes())
        // 46 and below count as no update, so the available code is reset to 0.
        check(46)
        assertEquals(0 to 50, codes())
        // Another application's release changes nothing.
        check(60, appId = "other.app")
        assertEquals(0 to 50, codes())
        check(60, appId = activity.packageName)
        assertEquals(60 to 60, codes())
    }

    @Test
    fun theLatestVersionIsSaidOnlyWhenAskedWhileFailuresAreAlwaysSaid() {
        check(46)
        assertNull(ShadowToast.getTextOfLatestToast())
        check(46, flag = true)
        assertEquals(activity.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast())

        published = "not json"
        // An unreadable body still gives a successful result, reported only by the invalid-info
        // toast.
        assertTrue(check(null).isSuccess)
        assertEquals(activity.getString(R.string.update_info_invalid), ShadowToast.getTextOfLatestToast())

        // With the server stopped, the request itself fails and the result is a failure.
        server.stop(0)
        assertTrue(check(null).isFailure)
        assertEquals(activity.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast())
    }
}
