/*
 * Exercises ActivityTracker's queue of activity snapshots, which is kept as a JSON string under
 * "activity_pending_v1" in the "affiliate_installation" preferences. The tests read that queue
 * back through parseSnapshots. The tracker's fields are static and shared, so setUp clears the
 * application, the active activity count and the session id before each test. The tests cover
 * sequence numbers, acknowledgement from the head of the queue, numbering after a reset, active
 * time under Robolectric's main looper, and a stored queue that fails to parse.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.renviro.app.MainActivity
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityTrackerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("affiliate_installation", Context.MODE_PRIVATE)
    /**
     * The queue is read from preferences rather than from the tracker's memory, so the assertions
     * see what was persisted.
     */
    private fun pending() = ActivityTracker.parseSnapshots(prefs.getString("activity_pending_v1", null))

    @Before
    fun setUp() {
        ActivityTracker.application = app
        ActivityTracker.activeActivityCount = 0
        ActivityTracker.sessionId = null
    }

    @Test
    fun snapshotsAreNumberedQueuedAndAcknowledgedFromTheHead() {
        // startSession queues session_start as number 1, and the first snapshot after it becomes
        // number 2 carrying pageViews 3.
        ActivityTracker.startSession()
        ActivityTracker.pageViews = 3
        ActivityTracker.recordEvent("activity_snapshot", false)
        // Unchanged counters write nothing unless forced.
        ActivityTracker.recordEvent("activity_snapshot", false)
        // Two entries, not three, prove that the unforced repeat was dropped.
        val queued = pending()
        assertEquals(listOf("session_start", "activity_snapshot"), queued.map { (it as ActivitySnapshot).eventType })
        assertEquals(listOf(1L, 2L), queued.map { (it as ActivitySnapshot).sequenceNo })
        assertEquals(3L, (queued[1] as ActivitySnapshot).pageViews)

        // Acknowledging the one-item head batch removes number 1 and leaves number 2.
        ActivityTracker.acknowledgeSnapshots(queued.subList(0, 1))
        assertEquals(listOf(2L), pending().map { (it as ActivitySnapshot).sequenceNo })
        // A batch whose ids no longer match the head acknowledges nothing.
        ActivityTracker.acknowledgeSnapshots(queued.subList(0, 1))
        assertEquals(1, pending().size)
    }

    @Test
    fun aResetQueueContinuesAfterTheLastAcknowledgedNumber() {
        ActivityTracker.startSession()
        // Acknowledging everything makes 1 the last acknowledged number. The session_end queued
        // next would be 2, but the reset discards it.
        ActivityTracker.acknowledgeSnapshots(pending())
        ActivityTracker.recordEvent("session_end", true)
        ActivityTracker.resetPendingQueue()
        assertTrue(pending().isEmpty())
        // After the reset, the new session_start is again numbered 2, which continues from the
        // acknowledged 1 rather than from the discarded entry.
        ActivityTracker.sessionId = "s"
        ActivityTracker.recordEvent("session_start", true)
        assertEquals(listOf(2L), pending().map { (it as ActivitySnapshot).sequenceNo })
    }

    @Test
    fun aStartedSessionAccruesActiveTimeOnTicksAfterAResume() {
        // As BrowserApp joins it; the flush job never runs (cancelled scope).
        ActivityTracker.started.set(true)
        ActivityTracker.scope = CoroutineScope(Job().apply { cancel() })
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        try {
            ActivityTracker.INSTANCE.onActivityStarted(activity)
            ActivityTracker.updateActiveTime()
            // Idling the main looper for three seconds advances Robolectric's SystemClock by
            // exactly that much, so accumulating at the new elapsedRealtime adds 3000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            synchronized(ActivityTracker.lock) { ActivityTracker.accumulateActiveTime(SystemClock.elapsedRealtime()) }
            assertEquals(3000L, ActivityTracker.activeMillis)
        } finally {
            // The flags are restored in finally, so a failed assertion does not leave started or
            // flushing set for later tests.
            ActivityTracker.started.set(false)
            ActivityTracker.flushing.set(false)
        }
    }

    @Test
    fun oneMalformedItemDropsTheWholeQueue() {
        // commit writes synchronously, so the read that follows sees an entry holding only
        // event_id, and that one bad item empties the whole parsed list.
        prefs.edit().putString("activity_pending_v1", """[{"event_id":"a"}]""").commit()
        assertTrue(pending().isEmpty())
    }
}
