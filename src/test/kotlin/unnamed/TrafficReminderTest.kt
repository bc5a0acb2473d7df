/*
 * Checks that TrafficRewardRepository stores the reminder switch and reports it both in the
 * returned state and in a freshly built reward state. It also checks that TrafficReminder.schedule
 * keeps one unique WorkManager job under WORK_NAME enqueued while the reminder is on, and cancels
 * it once the reminder is off.
 */
package unnamed

import androidx.room.Room
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.renviro.app.reward.TrafficRewardDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrafficReminderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets its own empty in-memory database, closed after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, TrafficRewardDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun reminderSettingIsKeptAndSchedulesTheDailyCheckOnlyWhileOn() = runBlocking {
        val work = WorkManager.getInstance(context)
        val repo = TrafficRewardRepository(db)

        val on = repo.setReminderEnabled(true)
        assertTrue(on.reminderEnabled)
        assertTrue(repo.buildRewardState(repo.loadOrCreateProfile(), true).reminderEnabled)
        TrafficReminder.schedule(context, on.copy(cardVisible = true))
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork(TrafficReminder.WORK_NAME).get().single().state)

        // The state returned by setReminderEnabled(false) goes straight to schedule, which cancels
        // the job; the cancelled job still shows up as the single unique work.
        TrafficReminder.schedule(context, repo.setReminderEnabled(false))
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork(TrafficReminder.WORK_NAME).get().single().state)
    }
}
