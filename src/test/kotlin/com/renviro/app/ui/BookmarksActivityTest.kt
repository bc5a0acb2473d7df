/*
 * Exercises BookmarksActivity against a Robolectric app database. Two bookmarks are stored through
 * DataRepository, then the test checks the list order, the search filter, opening a row in
 * MainActivity, deleting a row and clearing all. Each repo() call wraps the shared AppDatabase
 * instance, and closeDatabase closes and drops that instance after each test so the next one
 * starts from a new database. Rows are only read after rowTitles forces a layout.
 */
package com.renviro.app.ui

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.renviro.app.data.AppDatabase
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.DataRepository
import com.renviro.app.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BookmarksActivityTest {
    @After
    fun closeDatabase() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    private fun repo(): DataRepository {
        val app = RuntimeEnvironment.getApplication()
        return DataRepository(app, AppDatabase.getInstance(app))
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out. measure(0, 0)
     * passes unspecified specs, and the 1000 by 2000 layout is tall enough for every row here, so
     * childCount equals the number of rows shown.
     */
    private fun rowTitles(list: SafeRecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.history_row_title).text.toString() }
    }

    @Test
    fun listsFiltersOpensAndDeletesBookmarks() {
        runBlocking {
            repo().addBookmark("https://example.org/a", "Alpha page")
            // The list is newest first by the time of adding; the two must not share a millisecond.
            Thread.sleep(5)
            repo().addBookmark("https://example.com/b", "Beta")
        }
        val controller = Robolectric.buildActivity(BookmarksActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<SafeRecyclerView>(R.id.recycler)
        waitFor { list.adapter!!.itemCount == 2 }
        // Beta was added last, so it comes first.
        assertEquals(listOf("Beta", "Alpha page"), rowTitles(list))

        // The filter matches the url as well as the title.
        activity.findViewById<EditText>(R.id.edit_bookmarks_search).setText("example.org")
        assertEquals(listOf("Alpha page"), rowTitles(list))

        // Clicking the one remaining row starts MainActivity with the bookmark's url as data and
        // finishes this screen.
        list.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("https://example.org/a", opened.dataString)
        assertEquals("com.renviro.app.MainActivity", opened.component!!.className)
        assertTrue(activity.isFinishing)

        // A fresh activity shows both bookmarks again, so its first row is Beta and deleting it
        // leaves Alpha page.
        val second = Robolectric.buildActivity(BookmarksActivity::class.java).setup().get()
        val secondList = second.findViewById<SafeRecyclerView>(R.id.recycler)
        waitFor { secondList.adapter!!.itemCount == 2 }
        rowTitles(secondList)
        secondList.getChildAt(0).findViewById<android.view.View>(R.id.history_row_delete).performClick()
        waitFor { runBlocking { repo().bookmarkDao.getAll() }.map { it.title } == listOf("Alpha page") }
        waitFor { secondList.adapter!!.itemCount == 1 }
        assertEquals(second.getString(R.string.bookmark_deleted_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // Clear all empties the table and shows the hint view in place of the list.
        second.findViewById<Button>(R.id.button_bookmarks_clear).performClick()
        waitFor { runBlocking { repo().bookmarkDao.getAll() }.isEmpty() }
        waitFor { second.findViewById<TextView>(R.id.text_hint).visibility == android.view.View.VISIBLE }
        assertEquals(second.getString(R.string.bookmarks_cleared_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
