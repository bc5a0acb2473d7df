package unnamed

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * The reward reminder: while it is on and the reward card shows, a daily check
 * (TrafficReminderWorker) tells the user when a return reward waits to be claimed; otherwise the
 * check is cancelled.
 */
object TrafficReminder {
    const val WORK_NAME = "traffic_reward_reminder"

    @JvmStatic
    fun schedule(context: Context, state: RewardReport) {
        val work = WorkManager.getInstance(context.applicationContext)
        if (state.reminderEnabled && state.cardVisible) {
            val request = PeriodicWorkRequestBuilder<TrafficReminderWorker>(1, TimeUnit.DAYS).build()
            work.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        } else {
            work.cancelUniqueWork(WORK_NAME)
        }
    }
}
