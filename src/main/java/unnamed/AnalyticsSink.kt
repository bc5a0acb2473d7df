package unnamed

import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.renviro.app.analytics.AnalyticsDatabase
import com.renviro.app.analytics.AnalyticsEventEntity
import com.renviro.app.analytics.AnalyticsUploadWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/** What one upload run did. */
sealed class UploadResult
object UploadNoop : UploadResult()
object UploadRetry : UploadResult()
data class UploadSuccess(val hasSendable: Boolean) : UploadResult()

/** A gzipped batch that was built and not yet acknowledged by the server. */
class PendingBatch(
    @JvmField val batchId: String,
    @JvmField val eventIds: List<String>,
    @JvmField val gzipJsonLines: ByteArray,
    @JvmField val sha256: String,
)

/**
 * The program's own analytics sink: events are checked against their schema and stored in the
 * analytics database, then uploaded in gzipped batches to the backend's
 * `/api/v1/analytics/events` on the first node that takes them.
 */
class AnalyticsSink private constructor(private val context: Context) {
    private val dao: AnalyticsDao
        get() = AnalyticsDatabase.getInstance(context).analyticsEventDao()

    /** Stores the event; false when its parameters don't match its schema or it can't be stored. */
    suspend fun enqueue(
        eventId: String,
        eventName: String,
        source: String,
        timestamp: String,
        params: Map<String, Any?>,
        eventContext: EventContext,
    ): Boolean {
        val sanitized = AnalyticsEventSchemas.sanitizeParams(eventName, params) ?: return false
        val properties = AnalyticsPayloads.serializeProperties(sanitized) ?: return false
        val now = System.currentTimeMillis()
        val event = AnalyticsEventEntity(
            0L, eventId, eventName, timestamp, eventContext.sessionId, source, 1, properties, 0, now, now,
            if (source == "system") 1 else 0, eventContext.installationId, eventContext.appVersionName,
            eventContext.appVersionCode, eventContext.installVersionName, eventContext.installVersionCode,
            eventContext.previousVersionName, eventContext.previousVersionCode, eventContext.installOrigin,
            eventContext.packageName, eventContext.appChannel, eventContext.languageTag,
            eventContext.timezoneOffsetMinutes, eventContext.androidSdk,
        )
        return runCatching { withContext(Dispatchers.IO) { dao.insert(event) } }
            .onFailure { Log.w("AnalyticsSink", "store failed", it) }
            .isSuccess
    }

    /** Deletes every stored event and the pending batch. */
    suspend fun clearAll() {
        withContext(Dispatchers.IO) {
            dao.clear()
            AnalyticsStore(context).preferences.edit().clear().commit()
        }
    }

    /** Uploads the pending batch, or a new one of the due events. */
    suspend fun uploadPendingEvents(): UploadResult = withContext(Dispatchers.IO) {
        val store = AnalyticsStore(context)
        val now = System.currentTimeMillis()
        var batch = store.loadPendingBatch()
        if (batch == null) {
            val due = dao.dueEvents(now)
            if (due.isEmpty()) return@withContext UploadNoop
            val batchId = InstallIds.newId()
            val eventIds = due.map { it.eventId }
            val gzip = AnalyticsPayloads.buildBatch(batchId, due, TimestampFormatter.format(now))
            if (gzip == null) {
                // A batch the server would refuse is dropped rather than retried forever.
                dao.deleteByEventIds(eventIds)
                return@withContext UploadSuccess(dao.dueEvents(now).isNotEmpty())
            }
            batch = PendingBatch(batchId, eventIds, gzip, sha256(gzip))
            store.preferences.edit()
                .putString("batch_id", batchId)
                .putString("gzip_b64", Base64.encodeToString(gzip, Base64.NO_WRAP))
                .putString("event_ids", JSONArray(eventIds).toString())
                .putString("sha256", batch.sha256)
                .commit()
        }
        // The nodes come from the settings (api_zones), read afresh for each run.
        ClickSources.applyZones(context)
        if (ClickSources.buildUrls().none { post(it, batch) }) {
            dao.markFailed(batch.eventIds, now + RETRY_DELAY_MS)
            return@withContext UploadRetry
        }
        dao.deleteByEventIds(batch.eventIds)
        store.preferences.edit().clear().commit()
        UploadSuccess(dao.dueEvents(now).isNotEmpty())
    }

    private fun post(base: String, batch: PendingBatch): Boolean = runCatching {
        val connection = URL(base.trimEnd('/') + "/api/v1/analytics/events").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Content-Encoding", "gzip")
            connection.setRequestProperty("X-Batch-Id", batch.batchId)
            connection.setRequestProperty("X-Content-SHA256", batch.sha256)
            connection.outputStream.use { it.write(batch.gzipJsonLines) }
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    }.getOrDefault(false)

    companion object {
        private const val RETRY_DELAY_MS = 15 * 60_000L

        /** The sink of the given context's application; it keeps no state of its own (the database and prefs do). */
        @JvmStatic
        fun getInstance(context: Context): AnalyticsSink = AnalyticsSink(context.applicationContext)

        @JvmStatic
        fun sha256(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}

/** The upload work requests: they run only with a network. */
object UploadRequests {
    private val constraints: Constraints
        get() = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    fun oneTime(): OneTimeWorkRequest =
        OneTimeWorkRequest.Builder(AnalyticsUploadWorker::class.java).setConstraints(constraints).build()

    fun periodic(): PeriodicWorkRequest =
        PeriodicWorkRequest.Builder(AnalyticsUploadWorker::class.java, 6, TimeUnit.HOURS).setConstraints(constraints).build()
}

/** The periodic upload, kept while consent holds. */
object UploadScheduler {
    private const val PERIODIC_NAME = "ikun_analytics_upload_periodic_v1"

    fun schedule(context: Context) {
        runCatching {
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniquePeriodicWork(PERIODIC_NAME, ExistingPeriodicWorkPolicy.KEEP, UploadRequests.periodic())
        }.onFailure { Log.w("AnalyticsScheduler", "enqueue periodic failed") }
    }

    fun cancel(context: Context) {
        runCatching { WorkManager.getInstance(context.applicationContext).cancelUniqueWork(PERIODIC_NAME) }
    }
}
