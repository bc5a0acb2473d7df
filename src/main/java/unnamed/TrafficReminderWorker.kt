package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.renviro.app.reward.TrafficRewardDatabase
import com.renviro.browser.R

/** The reward reminder's daily check: a notification when a day-2 or day-3 reward waits to be claimed. */
class TrafficReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val database = TrafficRewardDatabase.create(applicationContext)
        try {
            val repository = TrafficRewardRepository(database)
            val profile = repository.loadOrCreateProfile()
            val state = repository.buildRewardState(profile, repository.userCheck(profile.installId))
            if (state.reminderEnabled && state.claimDay != ClaimDay.NONE) notify(state)
        } finally {
            database.close()
        }
        return Result.success()
    }

    private fun notify(state: RewardReport) {
        val context = applicationContext
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.sheets_reward_reminder), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The extras MainActivity reads to bring the reward card into focus.
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.putExtra("extra_traffic_reward_focus", true)
            ?.putExtra("extra_traffic_reward_type", if (state.claimDay == ClaimDay.DAY_2) "DAY_2_RETURN" else "DAY_3_RETURN")
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.sheets_reward_reminder_title))
            .setContentText(context.getString(R.string.sheets_reward_reminder_text, ClaimFormatter.format(context, state.claimAmount)))
            .setAutoCancel(true)
            .apply {
                if (open != null) setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            }
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL = "traffic_reward_reminder"
        private const val NOTIFICATION_ID = 4101
    }
}
