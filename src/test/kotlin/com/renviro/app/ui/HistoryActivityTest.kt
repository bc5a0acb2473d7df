/*
 * Checks that pages loaded in MainActivity are written to the history table, and that
 * HistoryActivity lists, filters, opens, deletes, purges and clears them. Each test starts from an
 * empty database through the @Before hook. It then either drives MainActivity with a shortcut
 * intent, a WebView history callback or menu events, or it writes rows straight through the DAO
 * and launches HistoryActivity. Repository writes and adapter loads finish asynchronously, so
 * assertions poll with waitFor. The last test checks that the menu's clear-data dialog also
 * empties the WebView cookie store.
 */
package com.renviro.app.ui

import com.renviro.app.freshAppDatabase
import com.renviro.app.launchMain
import com.renviro.app.waitFor
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renviro.app.MainActivity
import com.renviro.app.data.AppDatabase
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.DataRepository
import unnamed.MenuActionHandler
import unnamed.NavigationEvent

/** History jobs: pages recorded as they load in MainActivity, and the history screen. */
@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so row counts such as 3, 2 or 500 below depend only on what that
     * test inserts.
     */
    @Before
    fun freshDatabase() {
        freshAppDatabase()
    }

    /**
     * Builds a new repository on each call over the shared AppDatabase instance, so rows seeded
     * here and rows the activities write land in the same tables.
     */
    private fun repo() = DataRepository(app, AppDatabase.getInstance(app))

    private fun startMain(intent: Intent): MainActivity = launchMain(intent).get()

    /**
     * Drains the shadow's queue of started activities. nextStartedActivity hands out each intent
     * once and returns null when the queue is empty, which ends the sequence, so a second call
     * sees only activities started after the first.
     */
    private fun started(a: MainActivity) = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className }.toList()

    private fun titles(list: SafeRecyclerView): List<String> {
        // Measuring and laying out the list at 1000 by 4000 makes the RecyclerView bind its rows;
        // only rows that fit in that height are read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.history_row_title).text.toString() }
    }

    @Test
    fun aLoadedPageIsRecordedAndTheMenuAndTheShortcutOpenTheHistory() {
        // The shortcut action should start HistoryActivity at start-up. The check uses "in" rather
        // than equality because other activities can be started first.
        val a = startMain(Intent(MainActivity.ACTION_SHORTCUT_HISTORY))
        // (Start-up asks for the notification permission first.)
        assertTrue(HistoryActivity::class.java.name in started(a))

        a.openUrl("https://a.example/page")
        val webView = a.getCurrentWebView() as WebView
        // Robolectric's WebView does not load the page, so the test calls the client's
        // visited-history callback by hand, which triggers the history write.
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, "https://a.example/page", false)
        // The write finishes asynchronously, so the test polls until the one url is stored.
        waitFor { runBlocking { repo().queryHistory(10) }.map { it.url } == listOf("https://a.example/page") }

        MenuActionHandler(a, 6).invoke(NavigationEvent.HISTORY)
        // The earlier started() call emptied the queue, so only the menu's start remains here.
        assertEquals(listOf(HistoryActivity::class.java.name), started(a))
    }

    @Test
    fun theListFiltersOpensDeletesDropsOlderVisitsAndClears() {
        // Timestamps are three days, two hours and one hour back, which makes the newest-first
        // order Mail, News, Old.
        val now = System.currentTimeMillis()
        runBlocking {
            repo().historyDao.insert("https://old.example/", "Old", now - 3 * 86_400_000L)
            repo().historyDao.insert("https://news.example/", "News", now - 7_200_000L)
            repo().historyDao.insert("https://mail.example/", "Mail", now - 3_600_000L)
        }
        val first = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val firstList = first.findViewById<SafeRecyclerView>(R.id.recycler_history)
        waitFor { first.historyAdapter?.itemCount == 3 }
        assertEquals(listOf("Mail", "News", "Old"), titles(firstList))
        // The filter matches the url as well as the title.
        first.findViewById<EditText>(R.id.edit_history_search).setText("news.ex")
        assertEquals(listOf("News"), titles(firstList))
        // Tapping the one filtered row should start MainActivity with that row's url as data and
        // finish the history screen.
        firstList.getChildAt(0).performClick()
        val opened = shadowOf(first).nextStartedActivity
        assertEquals("https://news.example/", opened.dataString)
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(first.isFinishing)

        // A second instance is needed because the first one is finishing after the tap.
        val a = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = a.findViewById<SafeRecyclerView>(R.id.recycler_history)
        waitFor { a.historyAdapter?.itemCount == 3 }
        // Called only for its layout, so getChildAt(0) exists. Row 0 is Mail, the newest, so
        // deleting it leaves News and Old.
        titles(list)
        list.getChildAt(0).findViewById<View>(R.id.history_row_delete).performClick()
        waitFor { a.historyAdapter?.itemCount == 2 }
        // "Older than a day" drops only the three-day-old visit.
        a.findViewById<View>(R.id.button_history_purge).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        waitFor { a.historyAdapter?.itemCount == 1 }
        // After the purge only News, two hours old, is left.
        assertEquals(listOf("News"), titles(list))

        a.findViewById<View>(R.id.button_history_clear).performClick()
        waitFor { a.historyAdapter?.itemCount == 0 }
        // Clearing shows the cleared toast, shows the empty-state text and leaves the table empty.
        assertEquals(a.getString(R.string.history_cleared_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.text_history_empty).visibility)
        assertEquals(0, runBlocking { repo().queryHistory(10) }.size)
    }

    @Test
    fun theScreenShowsThe500LatestVisits() {
        // Inserts 501 rows timed 1000 to 1500 ms. The screen keeps 500 newest first, so H500 comes
        // first and H0 is dropped.
        runBlocking { repeat(501) { i -> repo().historyDao.insert("https://h.test/$i", "H$i", 1_000L + i) } }
        val a = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        waitFor { a.historyAdapter?.itemCount == 500 }
        assertEquals("H500", (a.historyItems.first() as com.renviro.app.data.HistoryEntity).title)
        // Drains the tasks still pending on the main looper before the test returns.
        shadowOf(Looper.getMainLooper()).idle()
    }
    @Test
    fun clearDataFromTheMenuRemovesTheCookies() {
        val a = startMain(Intent(Intent.ACTION_MAIN))
        android.webkit.CookieManager.getInstance().setCookie("https://a.example/", "k=v")
        // Confirms the cookie was stored, so the later null result comes from the clear-data
        // choice.
        assertEquals("k=v", android.webkit.CookieManager.getInstance().getCookie("https://a.example/"))
        MenuActionHandler(a, 6).invoke(NavigationEvent.CLEAR_DATA)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        // Idles the main looper so work posted by that choice runs before the cookie is checked.
        shadowOf(Looper.getMainLooper()).idle()
        org.junit.Assert.assertNull(android.webkit.CookieManager.getInstance().getCookie("https://a.example/"))
    }
}
