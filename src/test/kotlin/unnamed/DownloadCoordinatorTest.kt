/*
 * Tests DownloadCoordinator end to end with a local FileServer serving a fixed 200,000-byte random
 * body. setUpApp prepares the shared app state, and the per-URL enqueue times and the last gesture
 * time are cleared before each test. tearDown waits until every download job has ended so that no
 * job runs into the next test. Assertions read download rows through downloads() and saved bytes
 * through savedMedia, keyed by the row's content URI.
 */
package unnamed

import android.net.Uri
import android.os.SystemClock
import com.renviro.app.ech.EchDaemonService
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.Config
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadCoordinatorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A seeded Random gives the same body on every run, larger than the 64,000-byte hold point
     * used by the pause test.
     */
    private val body = Random(7).nextBytes(200_000)

    @Before
    fun setUp() {
        setUpApp()
        DownloadCoordinator.lastEnqueueTimes.clear()
        UserGestureTracker.lastGestureAt = 0L
    }

    @After
    fun tearDown() {
        waitUntil { DownloadCoordinator.downloadJobs.isEmpty() }
    }

    @Test
    fun aPageDownloadIsFetchedRecordedAndSaved() {
        FileServer(body).use { server ->
            val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            // Records a touch just before the download starts, so the gesture check passes.
            UserGestureTracker.record()
            BrowserDownloadListener(activity).onDownloadStart(server.url("get"), "UA/1", "attachment; filename=\"report.pdf\"", "application/pdf", body.size.toLong())

            waitUntil { downloads().singleOrNull()?.status == "completed" }
            val row = downloads().single()
            assertEquals("report.pdf", row.fileName)
            assertEquals(body.size.toLong(), row.totalBytes)
            // The finished file has no local path: its bytes are in the saved media entry, and no
            // copy is left in the download directory.
            assertNull(row.localPath)
            assertArrayEquals(body, savedMedia.getValue(Uri.parse(row.contentUri)).toByteArray())
            assertFalse(DownloadCoordinator.getDownloadDir(app).resolve("report.pdf").exists())
        }
    }

    @Test
    fun refusedRequestsLeaveNoRow() {
        // Only http and https are accepted, so ftp and javascript URLs are refused.
        assertFalse(DownloadCoordinator.enqueue(app, "ftp://h.test/a.zip", userGesture = true))
        assertFalse(DownloadCoordinator.enqueue(app, "javascript:alert(1)", userGesture = true))
        // A page, and a file without a recent touch on the page.
        assertFalse(DownloadCoordinator.enqueue(app, "http://h.test/", mimeType = "text/html", userGesture = true))
        assertFalse(DownloadCoordinator.enqueue(app, "http://h.test/a.zip", userGesture = false))
        // A touch 9 seconds ago is too old to count as a recent gesture.
        UserGestureTracker.lastGestureAt = SystemClock.elapsedRealtime() - 9_000
        assertFalse(DownloadCoordinator.enqueue(app, "http://h.test/a.zip", userGesture = false))
        // https waits for the ECH daemon.
        EchDaemonService.daemonProcess = null
        assertFalse(DownloadCoordinator.enqueue(app, "https://h.test/a.zip", userGesture = true))
        assertTrue(downloads().isEmpty())
    }

    @Test
    fun theSameUrlWithinThreeSecondsIsQueuedOnceAndNamesStayUnique() {
        // A same.pdf already exists in the download directory, so the new download must take the
        // numbered name same (1).pdf.
        FileServer(body).use { server ->
            DownloadCoordinator.getDownloadDir(app).resolve("same.pdf").writeText("older file")
            assertTrue(DownloadCoordinator.enqueue(app, server.url("same.pdf"), userGesture = true))
            // The same URL with spaces around it, within three seconds, is accepted but not queued
            // again, so the server sees one request.
            assertTrue(DownloadCoordinator.enqueue(app, " " + server.url("same.pdf") + " ", userGesture = true))
            waitUntil { downloads().singleOrNull()?.status == "completed" }
            assertEquals("same (1).pdf", downloads().single().fileName)
            assertEquals(1, server.ranges.size)
        }
    }

    @Test
    fun aPausedDownloadResumesWithARangeRequest() {
        // holdAfter makes the server stall after 64,000 bytes until release is counted down, which
        // leaves time to pause in the middle of the transfer.
        FileServer(body, holdAfter = 64_000).use { server ->
            assertTrue(DownloadCoordinator.enqueue(app, server.url("big.pdf"), userGesture = true))
            waitUntil { DownloadCoordinator.getDownloadDir(app).resolve("big.pdf").length() == 64_000L }
            val id = downloads().single().id
            DownloadCoordinator.pauseDownload(id)
            // The server is released after the pause so the stalled transfer can end. The partial
            // file may grow past 64,000 bytes before the job stops, hence the range check below.
            server.release.countDown()
            waitUntil { downloads().single().status == "paused" && DownloadCoordinator.downloadJobs.isEmpty() }
            // The partial file stays; the resume asks for the rest of it.
            val partial = DownloadCoordinator.getDownloadDir(app).resolve("big.pdf").length()
            assertTrue(partial in 64_000L until body.size.toLong())

            DownloadCoordinator.resumeDownload(id, app)
            waitUntil { downloads().single().status == "completed" }
            // The first request carries no Range header, and the resume asks for the bytes from
            // the partial length to the end.
            assertEquals(listOf(null, "bytes=$partial-"), server.ranges)
            assertArrayEquals(body, savedMedia.getValue(Uri.parse(downloads().single().contentUri)).toByteArray())
        }
    }
}
