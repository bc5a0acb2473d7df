/*
 * Drives MainActivity's menu jobs and tab-sheet buttons under Robolectric, with one started
 * activity per test. Each test resets the database and settings store, then launches through
 * launchMain and records the controller so finish() can tear it down. It then fires a
 * NavigationEvent through menu(), a BrowserValueCallback result, or a MenuActionHandler or
 * MainActivityClickListener with a numeric code. Results are read back from the session's tabs,
 * toasts, started intents, dialogs, SharedPreferences and stores. Where the activity's write may
 * land later, waitFor polls until it does.
 */
package com.renviro.app

import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.renviro.app.ui.ai.ChatGptActivity
import com.renviro.browser.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.BrowserValueCallback
import unnamed.LedgerSummary
import unnamed.MainActivityClickListener
import unnamed.MenuActionHandler
import unnamed.NavigationEvent
import unnamed.SearchEngine
import unnamed.ShortcutItem
import unnamed.SiteSettingsStore
import unnamed.TabListItem

/** The main menu's jobs (MenuActionHandler by NavigationEvent) and the tab-sheet buttons through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityMenuTest {
    // Each test starts on its own browser.db (the shared instance would keep the tabs of the tests before).
    @Before
    fun freshDatabase() {
        freshAppDatabase()
        freshSettingsDataStore()
    }

    /**
     * Holds each controller that started() creates, so finish() can pause, stop and destroy every
     * activity the test launched.
     */
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    private fun started(): MainActivity = launchMain().also { controllers.add(it) }.get()

    /** The activities end with the test, so a later night-mode change (other tests) recreates none of them. */
    @After
    fun finish() {
        // runCatching lets the loop go on to the next controller if a lifecycle step throws for
        // one of them.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
    }

    @Test
    fun viewSourceOpensTheEscapedSourceInANewSelectedTab() {
        val a = started()
        a.openPage("https://example.com/page")
        // Counted after openPage, so the checks below see exactly the tabs that the callback adds.
        val tabs = a.session.tabs.size
        // With kind 0 the callback takes a JSON string result and opens it HTML-escaped in a new
        // selected tab, with the page URL as base: the input <p>Hi</p> must appear as
        // &lt;p&gt;Hi&lt;/p&gt;.
        BrowserValueCallback(a, "https://example.com/page", 0).onReceiveValue("\"<p>Hi</p>\"")
        assertEquals(tabs + 1, a.session.tabs.size)
        assertEquals(a.getString(R.string.menu_grid_source), a.session.currentTab().title)
        val loaded = shadowOf(a.getCurrentWebView()!!).lastLoadDataWithBaseURL
        assertEquals("https://example.com/page", loaded.baseUrl)
        assertTrue(loaded.data.contains("&lt;p&gt;Hi&lt;/p&gt;"))

        // A result that is no JSON string opens nothing.
        BrowserValueCallback(a, "https://example.com/page", 0).onReceiveValue("null")
        assertEquals(tabs + 1, a.session.tabs.size)
        assertEquals(a.getString(R.string.menu_grid_source_failed), toast())
    }

    @Test
    fun summarizeHandsThePageTextToTheChatScreenAndRefusesEmptyText() {
        val a = started()
        a.openPage("https://example.com/a")
        val tab = a.session.currentTab()
        // Kind 1 is the summarize path: text of only spaces counts as empty and gives the refusal
        // toast.
        BrowserValueCallback(a, tab, 1).onReceiveValue("\"   \"")
        assertEquals(a.getString(R.string.chatgpt_summarize_empty), toast())
        BrowserValueCallback(a, tab, 1).onReceiveValue("\"Some page text\"")
        // Read after the non-empty call; its extras carry the summarize mode, the decoded text and
        // the tab's URL.
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatGptActivity::class.java.name, chat.component!!.className)
        assertEquals("summarize", chat.getStringExtra("mode"))
        assertEquals("Some page text", chat.getStringExtra("page_text"))
        assertEquals("https://example.com/a", chat.getStringExtra("page_url"))
    }

    @Test
    fun pinningAPageRequestsOneShortcutPerUrl() {
        val a = started()
        a.openPage("https://example.com/a")
        val shortcuts = a.getSystemService(ShortcutManager::class.java)
        // Pinning the same URL twice must leave one pinned shortcut, so single() fails if the
        // second request added another id. The id is web_ plus 24 lowercase hex characters, and
        // the long label is the host.
        a.menu(NavigationEvent.PIN_SHORTCUT)
        a.menu(NavigationEvent.PIN_SHORTCUT)
        val pinned = shortcuts.pinnedShortcuts.single()
        assertTrue(pinned.id.matches(Regex("web_[0-9a-f]{24}")))
        assertEquals("example.com", pinned.longLabel.toString())
        assertEquals("https://example.com/a", pinned.intent!!.getStringExtra("extra_open_url"))
        assertEquals(a.getString(R.string.shortcut_pin_requested), toast())

        // Writing about:blank straight into the tab makes the same menu item refuse with the
        // invalid-URL toast.
        a.session.currentTab().url = "about:blank"
        a.menu(NavigationEvent.PIN_SHORTCUT)
        assertEquals(a.getString(R.string.shortcut_invalid_url), toast())
    }

    @Test
    fun addingThePageToTheHomeGridRefusesDuplicatesAndAFullGrid() {
        val a = started()
        a.openPage("https://example.com/a")
        // The first add stores the page as a grid item with category user; the second, for the
        // same URL, is refused as a duplicate.
        a.menu(NavigationEvent.ADD_TO_HOME)
        assertEquals(a.getString(R.string.more_sites_added), toast())
        assertTrue(a.fallbackList!!.any { it.url == "https://example.com/a" && it.category == "user" })
        a.menu(NavigationEvent.ADD_TO_HOME)
        assertEquals(a.getString(R.string.more_sites_already_added), toast())

        // Thirty user items are enough for the menu to report the grid full.
        a.setRecentTabs((1..30).map { ShortcutItem("id$it", "S$it", "https://s$it.test/", null, null, "user", false) })
        a.menu(NavigationEvent.ADD_TO_HOME)
        assertEquals(a.getString(R.string.menu_grid_home_full), toast())
    }

    @Test
    fun desktopJavaScriptAndImageTogglesAreStoredForTheSiteOnly() {
        val a = started()
        a.openPage("https://example.com/a")
        // Each item flips what the page has now; other sites keep the global value.
        val before = a.resolveSiteSettings("https://example.com/a")
        a.menu(NavigationEvent.DESKTOP)
        waitFor { SiteSettingsStore.get(a, "example.com")?.desktopMode == !before.desktopMode }
        a.menu(NavigationEvent.JAVASCRIPT)
        waitFor { SiteSettingsStore.get(a, "example.com")?.javaScriptEnabled == !before.javaScriptEnabled }
        a.menu(NavigationEvent.IMAGES)
        waitFor { SiteSettingsStore.get(a, "example.com")?.loadImages == !before.loadImages }
        // Entries are keyed by host: another path on example.com sees the flipped desktop mode,
        // while other.test still resolves to the earlier value.
        assertEquals(!before.desktopMode, a.resolveSiteSettings("https://example.com/other").desktopMode)
        assertEquals(before.desktopMode, a.resolveSiteSettings("https://other.test/").desktopMode)
    }

    @Test
    fun adBlockToggleWhitelistsTheSiteAndSwitchesBack() {
        val a = started()
        a.openPage("https://example.com/a")
        // The first toggle adds the host to the whitelist and the second removes it; the global
        // adBlockEnabled flag stays on.
        a.menu(NavigationEvent.ADBLOCK)
        waitFor { "example.com" in a.siteSettings.adBlockWhitelist }
        a.menu(NavigationEvent.ADBLOCK)
        waitFor { "example.com" !in a.siteSettings.adBlockWhitelist }
        assertTrue(a.siteSettings.adBlockEnabled)
    }

    @Test
    fun updateCheckStoresANewerVersionAndOpensItsApk() {
        // A var, because the handler reads it on each request: the first check gets 47 and the
        // second gets 46.
        var versionCode = 47
        // Port 0 lets the system pick a free port, which is read back from server.address for the
        // preference URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/update.json") { ex ->
                val body = """{"versionCode":$versionCode,"versionName":"1.5.0","apkUrl":"https://example.com/app.apk"}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val a = started()
            val prefs = a.getSharedPreferences("app_update_badge", 0)
            // commit() writes synchronously, so the URL is stored before CHECK_UPDATE runs.
            prefs.edit().putString("update_json_url", "http://127.0.0.1:${server.address.port}/update.json").commit()
            a.menu(NavigationEvent.CHECK_UPDATE)
            // The install prompt opens the apk in a new tab.
            waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { a.session.currentTab().url == "https://example.com/app.apk" }
            assertEquals(47, prefs.getInt("available_version_code", 0))

            versionCode = 46
            a.menu(NavigationEvent.CHECK_UPDATE)
            waitFor { toast() == a.getString(R.string.update_latest) }
            // The -1 default makes this pass only if 0 was actually written for the older reply,
            // not because the key is absent.
            assertEquals(0, prefs.getInt("available_version_code", -1))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun ledgerLinesNameTheRewardAndShowGigabytesFrom1024Mb() {
        val a = started()
        // Handler code 10 turns a LedgerSummary into its ledger text; the type string picks the
        // reward label and the megabytes pick the unit.
        fun line(type: String, mb: Int) = MenuActionHandler(a, 10).invoke(LedgerSummary("k", mb, 20000L, 0L, type)) as String
        fun expected(typeRes: Int, amount: String) =
            a.getString(R.string.home_traffic_reward_ledger_line, a.getString(typeRes), amount, "2024-10-04")
        // Worked values: 2048 MB is 2048/1024 = 2 GB, and 1536 MB gives 1.5 GB. 1023 MB, one below
        // 1024, stays in megabytes, and the unknown type SOMETHING_NEW gets the other label.
        assertEquals(expected(R.string.home_traffic_reward_type_day2, "2 GB"), line("DAY_2_RETURN", 2048))
        assertEquals(expected(R.string.home_traffic_reward_type_browse, "1.5 GB"), line("BROWSE_REWARD", 1536))
        assertEquals(expected(R.string.home_traffic_reward_type_other, "1023 MB"), line("SOMETHING_NEW", 1023))
    }

    @Test
    fun tabSelectionByLongPressAndTapsClosesTheSelectedTabs() {
        val a = started()
        a.openNewTab("menu")
        a.openNewTab("menu")
        val before = a.session.tabs.map { it.id }
        val (first, second) = a.session.tabs.toList()
        fun row(id: String) = TabListItem(id, "", "", 0, false, null)
        // Code 8 on a row starts the selection with that tab. Code 9 toggles a row, so tapping
        // second adds it and tapping first removes it, leaving only second.
        MenuActionHandler(a, 8).invoke(row(first.id))
        assertTrue(a.isPrivate)
        assertEquals(setOf(first.id), a.activeTabIds.toSet())
        MenuActionHandler(a, 9).invoke(row(second.id))
        MenuActionHandler(a, 9).invoke(row(first.id))
        assertEquals(setOf(second.id), a.activeTabIds.toSet())
        // Click code 12 closes the selected tabs; after the looper idles, every other tab remains
        // in its former order.
        MainActivityClickListener(a, 12).onClick(View(a))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before - second.id, a.session.tabs.map { it.id })
    }

    @Test
    fun closeOthersKeepsOnlyTheCurrentTab() {
        val a = started()
        a.openNewTab("menu")
        a.openNewTab("menu")
        a.session.select(1)
        val kept = a.session.currentTab().id
        // Click code 10, with the tab at index 1 current, leaves that tab as the only one.
        MainActivityClickListener(a, 10).onClick(View(a))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(kept), a.session.tabs.map { it.id })
    }

    @Test
    fun choosingASearchEngineIsUsedAndSaved() {
        val a = started()
        // Code 13 sets the engine on the session and the site settings at once; the repository's
        // flow is polled because its write may land later.
        MenuActionHandler(a, 13).invoke(SearchEngine.BING)
        assertEquals(SearchEngine.BING, a.session.searchEngine)
        assertEquals(SearchEngine.BING, a.siteSettings.searchEngine)
        waitFor { runBlocking { a.settingsRepo.settings.first().searchEngine } == SearchEngine.BING }
    }

    @Test
    fun openInOtherAppOffersAChooserWithoutTheBrowserItself() {
        val a = started()
        a.openPage("https://example.com/a")
        // The started activity is a chooser that wraps an intent whose data is the page URL.
        a.menu(NavigationEvent.OPEN_EXTERNAL)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://example.com/a", view.dataString)
    }

    @Test
    fun clearDataClearsTheHistory() {
        val a = started()
        runBlocking { a.dataRepo.addHistory("https://example.com/a", "A") }
        a.menu(NavigationEvent.CLEAR_DATA)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the item at position 2 of the clear-data dialog; the history added above must
        // then come back empty.
        dialog.listView.performItemClick(null, 2, 2L)
        waitFor { runBlocking { a.dataRepo.queryHistory(10) }.isEmpty() }
    }
}
