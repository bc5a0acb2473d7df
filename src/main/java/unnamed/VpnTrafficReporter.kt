package unnamed

import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object VpnTrafficReporter {
    val mutex = Mutex()
    val reporting = AtomicBoolean(false)
    val lastReportRealtime = AtomicLong(0L)
    @Volatile var handler = IndexedLambda(26)

    suspend fun reportTraffic(context: Context, force: Boolean) {
        // A call made while another is in progress returns at once instead of waiting, so
        // overlapping triggers never queue duplicate reports.
        if (!reporting.compareAndSet(false, true)) return
        try {
            mutex.withLock {
                val app = context.applicationContext
                sendTrafficReport(app, force)
            }
        } finally {
            // Cleared in finally so a failure or cancellation cannot leave reporting stuck on.
            reporting.set(false)
        }
    }

    suspend fun sendTrafficReport(context: Context, force: Boolean) {
        val nowRealtime = SystemClock.elapsedRealtime()
        val totalSnapshot = TrafficStats.snapshot()
        val totalUp = totalSnapshot.totalUp
        val totalDown = totalSnapshot.totalDown

        val prefs = context.getSharedPreferences("vpn_traffic_report", Context.MODE_PRIVATE)
        // Negative stored values are clamped to 0 and treated as nothing sent.
        var sentUp = prefs.getLong("sent_up", 0L).coerceAtLeast(0L)
        var sentDown = prefs.getLong("sent_down", 0L).coerceAtLeast(0L)

        // Counters went backwards (e.g. reset), so restart the watermark from the current totals
        if (totalUp < sentUp || totalDown < sentDown) {
            prefs.edit().putLong("sent_up", totalUp).putLong("sent_down", totalDown).apply()
            sentUp = totalUp
            sentDown = totalDown
        }

        val deltaUp = (totalUp - sentUp).coerceAtLeast(0L)
        val deltaDown = (totalDown - sentDown).coerceAtLeast(0L)
        if (deltaUp == 0L && deltaDown == 0L) return

        // A value of 0 means no successful report yet in this process, so both interval checks are
        // false and only the delta decides.
        val elapsedSinceLast = nowRealtime - lastReportRealtime.get()
        // 64 * 1024 = 65536 bytes, counting upload and download together.
        val shouldByDelta = deltaUp + deltaDown >= 64 * 1024L
        // For example, 100 KiB sent 3 minutes after the last report is held back, and after 6
        // minutes it goes out.
        val shouldByMinInterval = lastReportRealtime.get() != 0L && elapsedSinceLast < 5 * 60 * 1000L
        val shouldByForcedInterval = lastReportRealtime.get() != 0L && elapsedSinceLast < 30 * 60 * 1000L

        // Report when forced, when enough traffic piled up after the short interval, or after the long interval
        if (!force && ((!shouldByDelta || shouldByMinInterval) && shouldByForcedInterval)) return

        val settings = SettingsRepository(context)
        val deviceId = settings.getDeviceId()
        if (deviceId.length < 8) {
            Log.d("VpnTrafficReporter", "无有效 device_id，跳过上报")
            return
        }
        val requestId = UUID.randomUUID().toString()
        val ok = withContext(Dispatchers.IO) {
            NodeApiClient.reportTraffic(deviceId, requestId, deltaUp, deltaDown)
        }
        if (ok) {
            // The watermark moves by the reported deltas only on success, so failed deltas are
            // sent again next time.
            val newSentUp = sentUp + deltaUp
            val newSentDown = sentDown + deltaDown
            prefs.edit().putLong("sent_up", newSentUp).putLong("sent_down", newSentDown).apply()
            // Only successful sends restart the intervals, so a failure does not delay the retry.
            lastReportRealtime.set(SystemClock.elapsedRealtime())
            Log.d("VpnTrafficReporter", "已上报 ↑$deltaUp ↓$deltaDown（累计水位 ↑$newSentUp ↓$newSentDown）")
        }
    }
}
