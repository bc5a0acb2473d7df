/*
 * Drives the bookmark flow in Robolectric from one MainActivity. A menu action tries to bookmark
 * the current page, the bookmarks item starts BookmarksActivity, and a tap on its row sends an
 * intent back to MainActivity. A new database before each test keeps bookmarks written by earlier
 * tests out of the list.
 */
package com.renviro.app

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.renviro.app.data.AppDatabase
import com.renviro.app.ui.BookmarksActivity
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.DataRepository
import unnamed.MenuActionHandler
import unnamed.NavigationEvent

/** Bookmark jobs from MainActivity's menu: bookmark the page, open the list, open a bookmark back in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class BookmarkPageTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() {
        freshAppDatabase()
    }

    /**
     * Reads through a new DataRepository on the shared database instance; runBlocking is needed
     * because the dao call suspends.
     */
    private fun bookmarks() = runBlocking { DataRepository(app, AppDatabase.getInstance(app)).bookmarkDao.getAll() }

    @Test
    fun aWebPageIsBookmarkedOtherPagesAreRefusedAndTheListOpensABookmarkInTheBrowser() {
        val controller = launchMain()
        val a = controller.get()
        val menu = MenuActionHandler(a, 6)

        // On the home page and on a non-web page only the toast shows.
        menu.invoke(NavigationEvent.ADD_BOOKMARK)
        assertEquals(a.getString(R.string.bookmark_invalid_url), ShadowToast.getTextOfLatestToast())
        a.openUrl("about:blank")
        menu.invoke(NavigationEvent.ADD_BOOKMARK)
        assertEquals(a.getString(R.string.bookmark_invalid_url), ShadowToast.getTextOfLatestToast())
        a.openUrl("https://example.com/a")
        menu.invoke(NavigationEvent.ADD_BOOKMARK)
        // The bookmark is saved asynchronously, so the test polls until exactly this one URL is
        // stored.
        waitFor { bookmarks().map { it.url } == listOf("https://example.com/a") }

        menu.invoke(NavigationEvent.BOOKMARKS)
        val started = shadowOf(a).nextStartedActivity
        assertEquals(BookmarksActivity::class.java.name, started.component!!.className)
        val list = Robolectric.buildActivity(BookmarksActivity::class.java, started).setup().get()
        val rows = list.findViewById<SafeRecyclerView>(R.id.recycler)
        waitFor { rows.adapter!!.itemCount == 1 }
        // The RecyclerView has no child views until it is measured and laid out; a 1000 by 1000
        // box is enough for the one row.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).performClick()
        // Loads another page first, so the last assertion can pass only if the bookmark's intent
        // reloads the saved URL.
        a.openUrl("https://other.example/")
        // Delivers the intent started by the row tap to the MainActivity that is already running,
        // as a new intent.
        controller.newIntent(shadowOf(list).nextStartedActivity)
        // Runs the load that the new intent posted to the main looper before the WebView is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://example.com/a", shadowOf(a.getCurrentWebView() as WebView).lastLoadedUrl)
    }
}
