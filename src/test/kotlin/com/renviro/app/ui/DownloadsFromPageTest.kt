/*
 * Runs downloads end to end against a local FileServer. A download started from MainActivity's
 * WebView is written to the download directory, shown in DownloadsActivity, paused and resumed
 * there, and finished in DownloadService with a done notification. A second test seeds a completed
 * download, renames it and copies its link from the list. DownloadCoordinator keeps static state,
 * so setUp clears its enqueue times and tearDown waits for its jobs to drain; this keeps one
 * test's downloads out of the next.
 */
package com.renviro.app.ui

import com.renviro.app.acceptFirstRunTerms
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import com.renviro.app.download.DownloadService
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.MainActivity
import com.renviro.app.download.DownloadEntity
import com.renviro.browser.R
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import unnamed.AppComponent
import unnamed.DownloadCoordinator
import unnamed.FileServer
import unnamed.MenuActionHandler
import unnamed.NavigationEvent
import unnamed.UserGestureTracker
import unnamed.downloads
import unnamed.setUpApp
import unnamed.waitUntil
import kotlin.random.Random

/** Downloads from MainActivity: a page's download runs, shows in DownloadsActivity, pauses and resumes there; rename and copy link. */
@RunWith(RobolectricTestRunner::class)
class DownloadsFromPageTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fixed seed gives the same 150,000 bytes on every run, and the resumed file must add up to
     * this size.
     */
    private val body = Random(11).nextBytes(150_000)

    @Before
    fun setUp() {
        setUpApp()
        DownloadCoordinator.lastEnqueueTimes.clear()
    }

    @After
    fun tearDown() {
        waitUntil { DownloadCoordinator.downloadJobs.isEmpty() }
    }

    /**
     * Accepts the first-run terms before launching, then waits for sessionActive before the caller
     * uses the activity.
     */
    private fun startMain(): MainActivity {
        acceptFirstRunTerms()
        val a = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName("com.renviro.browser", MainActivity::class.java.name)).setup().get()
        waitUntil { a.sessionActive }
        return a
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Depth-first search for the first EditText under v, returning null when there is none; the
     * rename dialog's field is reached this way through its decor view.
     */
    private fun editText(v: View): EditText? = v as? EditText
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun aPageDownloadShowsInTheListAndResumesWithARangeAfterAPause() {
        // The server is expected to stop after 50,000 bytes until release is counted down; that is
        // the file length the test waits for.
        FileServer(body, holdAfter = 50_000).use { server ->
            val main = startMain()
            main.openUrl("http://127.0.0.1/page")
            val webView = main.getCurrentWebView() as WebView
            // Records a user gesture just before calling the WebView's download listener, as a tap
            // on a link would.
            UserGestureTracker.record()
            shadowOf(webView).downloadListener.onDownloadStart(server.url("report.pdf"), "UA/1", "attachment; filename=\"report.pdf\"", "application/pdf", body.size.toLong())
            waitUntil { DownloadCoordinator.getDownloadDir(app).resolve("report.pdf").length() == 50_000L }

            // Opens the downloads screen through the menu action. Robolectric does not start that
            // activity itself, so the last queued intent for DownloadsActivity is taken and used
            // to build it.
            MenuActionHandler(main, 6).invoke(NavigationEvent.DOWNLOADS)
            val opened = generateSequence { shadowOf(main).nextStartedActivity }.last { it.component?.className == DownloadsActivity::class.java.name }
            val screen = Robolectric.buildActivity(DownloadsActivity::class.java, opened).setup().get()
            val list = screen.findViewById<RecyclerView>(R.id.downloads_list)
            waitUntil { screen.downloads?.singleOrNull()?.status == "running" }
            // Pause is pressed while the server is holding, and only then is the server released
            // so the paused job can end.
            rows(list).single().findViewById<View>(R.id.download_pause).performClick()
            server.release.countDown()
            waitUntil { screen.downloads?.single()?.status == "paused" && DownloadCoordinator.downloadJobs.isEmpty() }
            // These are the bytes written before the pause; the resume must ask for the rest from
            // this offset.
            val partial = DownloadCoordinator.getDownloadDir(app).resolve("report.pdf").length()

            // The same button resumes a paused download.
            rows(list).single().findViewById<View>(R.id.download_pause).performClick()
            waitUntil { screen.downloads?.single()?.status == "completed" }
            // The first request carried no Range header, and the resumed one asked for bytes from
            // the saved length onward.
            assertEquals(listOf(null, "bytes=$partial-"), server.ranges)
            assertEquals("report.pdf", rows(list).single().findViewById<TextView>(R.id.download_name).text.toString())
            assertEquals(body.size.toLong(), downloads().single().totalBytes)
            // It ran in the foreground download service, and a notification tells it is done.
            assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            assertTrue(notifications.any { it.extras.getString(Notification.EXTRA_TITLE) == app.getString(R.string.download_notification_done) })
        }
    }

    @Test
    fun aFinishedDownloadIsRenamedAndItsLinkCopied() {
        // A three-byte file on disk backs the completed entity inserted below, so rename has a
        // real file to move.
        val file = DownloadCoordinator.getDownloadDir(app).resolve("a.pdf").apply { writeText("pdf") }
        runBlocking {
            AppComponent.get().database().downloadDao().insert(
                DownloadEntity(0, "http://h.test/a.pdf", "a.pdf", "application/pdf", file.absolutePath, "completed", 3, 3, null, null, null, 1, 2, null, false, null)
            )
        }
        val screen = Robolectric.buildActivity(DownloadsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.downloads_list)
        waitUntil { screen.downloads?.size == 1 }

        rows(list).single().findViewById<View>(R.id.download_copy_link).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://h.test/a.pdf", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(screen.getString(R.string.download_link_copied), ShadowToast.getTextOfLatestToast())

        rows(list).single().findViewById<View>(R.id.download_rename).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText("notes.pdf")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.downloads?.single()?.fileName == "notes.pdf" }
        assertTrue(DownloadCoordinator.getDownloadDir(app).resolve("notes.pdf").exists())
        assertEquals(DownloadCoordinator.getDownloadDir(app).resolve("notes.pdf").absolutePath, downloads().single().localPath)
    }
}
