/*
 * Seeds four downloads into the app database and drives DownloadsActivity through pause, delete,
 * clear finished, multi-select delete and back handling. The rows are stored with createdAt 1 to 4
 * and the list shows them newest first, so paused.pdf is row 0 and done.pdf is row 3. names() lays
 * the RecyclerView out so its children exist before any row is clicked.
 */
package com.renviro.app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.download.DownloadEntity
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.AppComponent
import unnamed.downloads
import unnamed.setUpApp
import unnamed.waitUntil

@RunWith(RobolectricTestRunner::class)
class DownloadsActivityTest {
    /**
     * Only the file name, status and creation time vary per row; every other field is the same
     * fixed value.
     */
    private fun row(name: String, status: String, createdAt: Long) = DownloadEntity(
        0, "http://h.test/$name", name, "application/pdf", null, status, 10, 100, null, null, null, createdAt, null, null, true, null,
    )

    @Before
    fun setUp() {
        setUpApp()
        runBlocking {
            val dao = AppComponent.get().database().downloadDao()
            dao.insert(row("done.pdf", "completed", 1))
            dao.insert(row("broken.pdf", "failed", 2))
            dao.insert(row("running.pdf", "running", 3))
            dao.insert(row("paused.pdf", "paused", 4))
        }
    }

    private fun names(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.download_name).text.toString() }
    }

    @Test
    fun listsPausesDeletesAndClearsTheFinishedOnes() {
        val activity = Robolectric.buildActivity(DownloadsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.downloads_list)
        waitUntil { activity.downloads?.size == 4 }
        assertEquals(listOf("paused.pdf", "running.pdf", "broken.pdf", "done.pdf"), names(list))

        // Pause the running one.
        list.getChildAt(1).findViewById<View>(R.id.download_pause).performClick()
        waitUntil { downloads().first { it.fileName == "running.pdf" }.status == "paused" }

        // Delete the first row.
        list.getChildAt(0).findViewById<View>(R.id.download_delete).performClick()
        // Row 0 was paused.pdf, so running.pdf, broken.pdf and done.pdf remain.
        waitUntil { activity.downloads?.size == 3 }

        // Clear the finished ones: only the paused download stays.
        activity.findViewById<View>(R.id.downloads_clear).performClick()
        // running.pdf is paused by now; the completed and failed rows are removed, both in the
        // list and in the table.
        waitUntil { activity.downloads?.map { it.fileName } == listOf("running.pdf") }
        assertEquals(listOf("running.pdf"), downloads().map { it.fileName })
        // The empty view stays hidden while one row is left.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloads_empty).visibility)
    }

    @Test
    fun backLeavesSelectionModeBeforeClosing() {
        val controller = Robolectric.buildActivity(DownloadsActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.downloads_list)
        waitUntil { activity.downloads?.size == 4 }
        names(list)
        // A long click enters selection mode with the first row, paused.pdf, selected. The click
        // on row 1 adds running.pdf, so deleting the selection leaves broken.pdf and done.pdf.
        list.getChildAt(0).performLongClick()
        assertEquals(true, activity.selectionMode)
        list.getChildAt(1).performClick()
        activity.findViewById<View>(R.id.downloads_delete_selected).performClick()
        waitUntil { activity.downloads?.map { it.fileName } == listOf("broken.pdf", "done.pdf") }

        list.getChildAt(0).performLongClick()
        // The first back only leaves selection mode; the second, with no selection active,
        // finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(false, activity.selectionMode)
        assertEquals(false, activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(true, activity.isFinishing)
    }
}
