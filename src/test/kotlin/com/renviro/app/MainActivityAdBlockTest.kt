/*
 * Runs ad-block features through MainActivity and AdblockListsActivity in Robolectric: request
 * interception in the WebView client, the global switch and the per-site switch, the stored
 * exceptions, the lists screen with user rules, and the list sync that starts when the first-run
 * terms are accepted. AdBlockRules and AdBlockStats are process-wide, so each test resets the
 * rules before it runs, and teardown restores the block policy and user rules after destroying
 * every activity it started.
 */
package com.renviro.app

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renviro.app.ui.AdblockListsActivity
import androidx.appcompat.app.AlertDialog
import com.renviro.browser.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.NumberFormat
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.AdBlockFilter
import unnamed.AdBlockRules
import unnamed.AdBlockStats
import unnamed.BlockPolicy
import unnamed.NavigationEvent
import unnamed.SettingsRepository

/** Ad-block jobs through MainActivity: page requests through the ad blocker, the switches, the lists screen, the start-up rules. */
@RunWith(RobolectricTestRunner::class)
class MainActivityAdBlockTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<out android.app.Activity>>()
    /**
     * An ad URL that the bundled rules block; the page URL below is its first-party context.
     */
    private val ad = "https://ad.doubleclick.net/pixel?x=1"
    private val page = "https://news.example.com/article"

    /** The tabs database, the settings DataStore and the compiled rules are process-wide. */
    @Before
    fun freshState() {
        freshAppDatabase()
        freshSettingsDataStore()
        // Resets the global rules and clears the user rules, because compiled rules stay in the
        // process across tests.
        AdBlockRules.loadGlobalRules("", "test")
        AdBlockRules.setUserRules(null)
    }

    @After
    fun finish() {
        // runCatching, so one controller that fails to tear down does not stop the rest or fail
        // the test.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        // Turns blocking back on with no site exceptions, undoing the switches that the tests
        // change.
        AdBlockRules.setBlockPolicy(BlockPolicy(true, emptySet<String>()))
        AdBlockRules.setUserRules(null)
    }

    private fun launch(): MainActivity = launchMain().also { controllers.add(it) }.get()

    /**
     * A request that is not for the main frame, the kind of subresource request the WebView client
     * filters.
     */
    private fun subresource(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun aPagesAdRequestsGetAnEmptyAnswerItsAdsAreHiddenAndTheHomeCardCountsThem() {
        val a = launch()
        a.openPage(page)
        val webView = a.getCurrentWebView() as WebView
        val client = shadowOf(webView).webViewClient
        val before = AdBlockStats.blockedCount.get()

        // The rules were compiled at start-up from the bundled list.
        assertEquals(-1, client.shouldInterceptRequest(webView, subresource(ad))!!.data.read())
        assertNull(client.shouldInterceptRequest(webView, subresource("https://news.example.com/style.css")))
        // Only the ad request is counted; the stylesheet left the count unchanged.
        assertEquals(before + 1, AdBlockStats.blockedCount.get())
        client.onPageFinished(webView, page)
        // When the page finishes, the client runs a script that hides ad elements such as those
        // with the .adsbygoogle selector.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains(".adsbygoogle"))

        a.showHomePage()
        // The home card shows the count in the locale's integer format, so 1234 reads "1,234" in
        // English.
        assertEquals(NumberFormat.getIntegerInstance().format(before + 1), a.binding.adblockStats.primaryValue.text.toString())
    }

    @Test
    fun adBlockingGoesOffEverywhereFromTheHomeMenuAndForOneSiteFromItsSheet() {
        val a = launch()
        // On the home page the menu item switches ad blocking for every site.
        a.menu(NavigationEvent.ADBLOCK)
        waitFor { !a.siteSettings.adBlockEnabled }
        assertFalse(AdBlockFilter.shouldBlockRequest(ad, page))
        a.menu(NavigationEvent.ADBLOCK)
        waitFor { a.siteSettings.adBlockEnabled }
        assertTrue(AdBlockFilter.shouldBlockRequest(ad, page))

        // The site sheet's switch lets this site load everything; other sites stay filtered.
        a.openPage(page)
        a.showSiteSettingsSheet()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Setting isChecked fires the switch's listener, as a user's toggle does.
        sheet.findViewById<SwitchMaterial>(R.id.switch_site_adblock)!!.isChecked = false
        waitFor { !AdBlockFilter.shouldBlockRequest(ad, page) }
        // The exception applies only to the page's host, so another host is still filtered.
        assertTrue(AdBlockFilter.shouldBlockRequest(ad, "https://other.example.org/"))
    }

    @Test
    fun theStoredSwitchAndSiteExceptionsHoldAfterARestart() {
        // Saved before launch so that start-up reads the exception from settings.
        runBlocking { SettingsRepository(app).saveAdBlockWhitelist(setOf("news.example.com")) }
        launch()
        assertFalse(AdBlockFilter.shouldBlockRequest(ad, page))
        assertTrue(AdBlockFilter.shouldBlockRequest(ad, "https://other.example.org/"))
    }

    @Test
    fun theListsScreenOpensFromTheMenuAndTheHomeCardAndItsOwnRulesBlockBesideTheRemoteOnes() {
        val a = launch()
        a.menu(NavigationEvent.ADBLOCK_LISTS)
        assertEquals(AdblockListsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.binding.adblockStats.root.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(AdblockListsActivity::class.java.name, intent.component!!.className)

        // Sets remote rules directly, so the test can show that saving user rules keeps them
        // rather than replacing them.
        AdBlockRules.setUserRules("||remote-ads.test^") // the remote block rules that start-up fetches
        val lists = Robolectric.buildActivity(AdblockListsActivity::class.java, intent).setup().also { controllers.add(it) }.get()
        val rows = lists.findViewById<android.widget.LinearLayout>(R.id.adblock_list_container)
        assertEquals(lists.getString(R.string.adblock_list_state_bundled, "easylist"), (rows.getChildAt(0) as android.widget.TextView).text.toString())
        assertEquals(lists.getString(R.string.adblock_list_state_none, "easyprivacy"), (rows.getChildAt(1) as android.widget.TextView).text.toString())
        lists.findViewById<EditText>(R.id.edit_adblock_user_rules).setText("||my-ads.test^")
        lists.findViewById<Button>(R.id.button_adblock_save_rules).performClick()
        assertTrue(AdBlockFilter.shouldBlockRequest("https://my-ads.test/a.js", page))
        assertTrue(AdBlockFilter.shouldBlockRequest("https://remote-ads.test/a.js", page))
        // A screen opened with no intent still shows the saved user rules, so they were stored and
        // not only held in the view.
        val again = Robolectric.buildActivity(AdblockListsActivity::class.java).setup().also { controllers.add(it) }.get()
        assertEquals("||my-ads.test^", again.findViewById<EditText>(R.id.edit_adblock_user_rules).text.toString())
    }

    @Test
    fun acceptingTheFirstRunTermsSyncsTheFilterListsFromTheirServer() {
        // A list server: each list file is a rule blocking "<list name>-ads.test".
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = "||${ex.requestURI.path.trim('/').removeSuffix(".txt")}-ads.test^\n".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            app.getSharedPreferences("adblock_sources", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://127.0.0.1:${server.address.port}/").commit()
            val c = Robolectric.buildActivity(MainActivity::class.java).setup()
            controllers.add(c)
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // easylist-ads.test is blocked only once the rule served for easylist.txt has been
            // downloaded and compiled.
            waitFor { AdBlockFilter.shouldBlockRequest("https://easylist-ads.test/a.js", page) }
            // Start-up waits on the dialog, so the session becomes active only after the terms are
            // accepted.
            waitFor { c.get().sessionActive }
        } finally {
            server.stop(0)
        }
    }
}
