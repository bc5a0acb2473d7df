/*
 * Keeps a foreground notification while downloads run. start() launches the service, and each
 * start command posts the first foreground notification, then schedules a refresh on the main
 * looper every 500 ms. Each refresh rebuilds the notification from DownloadCoordinator's progress
 * map. When DownloadCoordinator.downloadJobs is empty, the refresh removes the notification and
 * stops the service. The coordinator therefore owns the state, and the service only reads it.
 */
package com.renviro.app.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.renviro.browser.R
import unnamed.DownloadCoordinator
import unnamed.DownloadProgress

/**
 * Foreground service that keeps the process alive while downloads run and shows their progress;
 * it stops itself once no download job is left.
 */
class DownloadService : Service() {
    companion object {
        const val CHANNEL_ID = "downloads"
        const val NOTIFICATION_ID = 4101
        private const val REFRESH_MS = 500L

        /**
         * A main-looper handler shared through the companion; the refresh runnable is posted and
         * removed on it.
         */
        @JvmField
        val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun start(context: Context) {
            // Android requires a service started this way to call startForeground soon after,
            // which onStartCommand does.
            ContextCompat.startForegroundService(context, Intent(context, DownloadService::class.java))
        }

        @JvmStatic
        fun ensureChannel(context: Context) {
            // Notification channels exist only from Android O, so older versions skip this.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(NotificationManager::class.java)
            // Creates the channel only once; later calls find it and do nothing.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW)
                )
            }
        }
    }

    private val refresh = object : Runnable {
        override fun run() {
            // Checked before every repost, so the loop ends on the first tick that finds no jobs.
            if (DownloadCoordinator.downloadJobs.isEmpty()) {
                stopForegroundCompat()
                stopSelf()
                return
            }
            getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification())
            handler.postDelayed(this, REFRESH_MS)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The channel must exist before startForeground posts a notification on it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ensureChannel(this)
        val notification = buildNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the data-sync foreground service type is passed explicitly.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Removing any pending refresh first keeps repeated start commands from running parallel
        // refresh loops.
        handler.removeCallbacks(refresh)
        handler.postDelayed(refresh, REFRESH_MS)
        // If the system kills the service, it is not recreated automatically; the next start()
        // brings it back.
        return START_NOT_STICKY
    }

    /**
     * Cancels the pending refresh so it never runs against a destroyed service.
     */
    override fun onDestroy() {
        handler.removeCallbacks(refresh)
        super.onDestroy()
    }

    private fun buildNotification(): android.app.Notification {
        // Keeps only entries of type DownloadProgress from the coordinator's progress map.
        val running = DownloadCoordinator.downloadProgress.values.filterIsInstance<DownloadProgress>()
        val downloaded = running.sumOf { it.bytesDownloaded }
        // Unknown sizes (zero or negative) add nothing to the total.
        val total = running.sumOf { if (it.totalBytes > 0) it.totalBytes else 0L }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(getString(R.string.download_notification_running, DownloadCoordinator.downloadJobs.size))
            .setContentText(running.firstOrNull()?.fileName ?: "")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        if (total > 0) {
            // Progress is shown in thousandths. For example, 300 of 1200 bytes gives 300 * 1000 /
            // 1200 = 250. The coerce keeps the bar within 0..1000 when the summed downloaded bytes
            // exceed the summed known totals.
            builder.setProgress(1000, (downloaded * 1000 / total).toInt().coerceIn(0, 1000), false)
        } else {
            // With no known size, the bar is shown as indeterminate.
            builder.setProgress(0, 0, true)
        }
        return builder.build()
    }

    private fun stopForegroundCompat() {
        // STOP_FOREGROUND_REMOVE exists from Android N; older versions use the deprecated boolean
        // form, which also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_REMOVE) else @Suppress("DEPRECATION") stopForeground(true)
    }
}
