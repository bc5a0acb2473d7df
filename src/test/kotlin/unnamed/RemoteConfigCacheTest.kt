/*
 * Runs the app's start routine against a local config node and checks that RemoteConfigCache
 * fetches, applies and caches the config. The config covers default sites, exit URL, ad interval,
 * block rules, inject scripts and allowed hosts. RemoteConfigCache keeps its values in
 * process-wide fields, so forgetConfig resets them to mimic a new process. The second test then
 * shows the copy kept under its cache directory is used when the node answers 503.
 */
package unnamed

import android.content.Context
import com.renviro.app.BrowserApp
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class RemoteConfigCacheTest {
    /**
     * The cast requires Robolectric to build the app's own BrowserApp, since the class sets no
     * application override.
     */
    private val app = RuntimeEnvironment.getApplication() as BrowserApp
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val asked = Collections.synchronizedList(ArrayList<String>())
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    @Volatile private var failing = false
    private var hostsBefore: Set<String> = emptySet()

    // The node keeps one config and answers it in the language the request names; while failing it answers 503.
    private val sites = JSONArray().put(JSONObject().put("id", 7).put("title", "News").put("url", "https://news.example/"))

    @Before
    fun setUp() {
        server.createContext("/api/v1/config") { ex ->
            asked.add(ex.requestURI.toString())
            // The language comes from the query's lang= parameter and is echoed back in the data.
            // With no lang it is null, which JSONObject.put treats as removing the key.
            val lang = ex.requestURI.query.orEmpty().split("&").firstOrNull { it.startsWith("lang=") }?.substringAfter("=")
            // The block rules include a blank entry and the scripts an empty one. The assertions
            // show blank entries are dropped: the rules become two lines and the scripts one.
            val body = JSONObject().put("ok", true).put("data", JSONObject()
                .put("version", 3).put("sites", sites).put("lang", lang)
                .put("age_gate_exit_url", "https://exit.example/out").put("age_gate_ad_interval_sec", 45)
                .put("page_block_rules", JSONArray().put("||ads.example^").put(" ").put("##.banner"))
                .put("page_inject_scripts", JSONArray().put("console.log('hi')").put(""))).toString().toByteArray()
            // A failing answer is 503 with length -1, meaning no body. The exchange is closed
            // explicitly because no body stream is used and closed in that branch.
            ex.sendResponseHeaders(if (failing) 503 else 200, if (failing) -1 else body.size.toLong())
            if (!failing) ex.responseBody.write(body)
            ex.close()
        }
        server.start()
        // Pointing api_zones at this server and applying the zones sends the config fetch here.
        // The allowed hosts are saved for restoring. Any earlier cache directory is deleted so
        // each test starts with no cached config.
        app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
            .putString("base_urls", "http://127.0.0.1:${server.address.port}").commit()
        ClickSources.applyZones(app)
        hostsBefore = HostChecker.allowedHosts.get()
        RemoteConfigCache.getCacheDir(app).deleteRecursively()
        forgetConfig()
    }

    @After
    fun tearDown() {
        server.stop(0)
        forgetConfig()
        ClickSources.nodeBases = emptyList()
        AdBlockRules.setUserRules(null)
        HostChecker.allowedHosts.set(hostsBefore)
    }

    /** The process-wide fields RemoteConfigCache keeps, as a fresh process has them. */
    private fun forgetConfig() {
        RemoteConfigCache.lastFetchTime = 0
        RemoteConfigCache.exitUrl = null
        RemoteConfigCache.adIntervalSec = null
        RemoteConfigCache.injectScripts = null
        RemoteConfigCache.blockRules = null
        RemoteConfigCache.vpnLines = null
    }

    /**
     * Runs the start routine to completion on the test thread, so the fetch has finished before
     * any assertion.
     */
    private fun start() = runBlocking { AnalyticsLifecycleCoroutine(3, app).run() }

    @Test
    fun theStartFetchesTheConfigFromTheNodesAndAppliesIt() {
        start()

        // The request carries a lang query parameter.
        assertTrue(asked.any { it.startsWith("/api/v1/config?lang=") })
        assertEquals(listOf("https://news.example/"), RemoteConfigCache.loadDefaultSites(app).map { it.url })
        assertEquals("https://exit.example/out", RemoteConfigCache.getExitUrl(app))
        assertEquals(45, RemoteConfigCache.getAdIntervalSec(app))
        assertEquals("||ads.example^\n##.banner", RemoteConfigCache.blockRules)
        assertEquals(listOf("console.log('hi')"), RemoteConfigCache.injectScripts)
        // After the config is applied, the exit URL's host passes HostChecker.
        assertTrue(HostChecker.isAllowed("exit.example"))
    }

    @Test
    fun whenTheNodesFailTheCachedConfigIsUsed() {
        start()
        // A later start (a new process) whose node answers 503.
        forgetConfig()
        // From here the node answers 503. Clearing asked lets the check below prove the second
        // start still tried the node.
        failing = true
        asked.clear()

        start()

        assertTrue(asked.isNotEmpty())
        // Every value matches the first fetch. The node sent nothing this time, so the values come
        // from the cache the first start wrote.
        assertEquals(listOf("https://news.example/"), RemoteConfigCache.loadDefaultSites(app).map { it.url })
        assertEquals("||ads.example^\n##.banner", RemoteConfigCache.blockRules)
        assertEquals("https://exit.example/out", RemoteConfigCache.getExitUrl(app))
        assertEquals(45, RemoteConfigCache.getAdIntervalSec(app))
    }
}
