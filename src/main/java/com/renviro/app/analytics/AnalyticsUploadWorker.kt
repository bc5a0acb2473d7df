/*
 * Runs as a background job that uploads pending analytics events through the shared AnalyticsSink
 * and turns the outcome into a WorkManager result. Consent is the "enabled" flag in the
 * "analytics_consent" preferences. The flag is read before uploading and again before another run
 * is requested, so a consent change mid-run stops the follow-up.
 */
package com.renviro.app.analytics

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import unnamed.AnalyticsSink
import unnamed.UploadNoop
import unnamed.UploadRequests
import unnamed.UploadRetry
import unnamed.UploadSuccess

class AnalyticsUploadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            // A missing flag reads as false, so with no recorded consent the job ends as success,
            // which asks for no retry, without touching the sink.
            if (!applicationContext.applicationContext
                    .getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
                    .getBoolean("enabled", false)
            ) return Result.success()
            if (!applicationContext.applicationContext
                    .getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
                    .getBoolean("enabled", false)
            ) return Result.success()
            val repo = AnalyticsSink.getInstance(applicationContext)
            when (val result = repo.uploadPendingEvents()) {
                UploadNoop -> Result.success()
                // Retry hands rescheduling to WorkManager's backoff instead of queuing a new
                // request here.
                UploadRetry -> Result.retry()
                is UploadSuccess -> {
                    // When sendable events remain after this batch, another one-time upload is
                    // queued under a unique name. KEEP leaves unfinished work already under that
                    // name in place.
                    if (result.hasSendable && applicationContext.applicationContext
                            .getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
                            .getBoolean("enabled", false)
                    ) {
                        runCatching {
                            WorkManager.getInstance(applicationContext.applicationContext).enqueueUniqueWork(
                                "ikun_analytics_upload_v1",
                                ExistingWorkPolicy.KEEP,
                                UploadRequests.oneTime(),
                            )
                        }.onFailure {
                            // A scheduling failure is only logged; the job still reports success.
                            Log.w("AnalyticsScheduler", "enqueue one-time failed")
                        }
                    }
                    Result.success()
                }
            }
        } catch (e: Exception) {
            // Any exception from the preferences, the sink or scheduling becomes a retry.
            Log.w(TAG, "worker failed")
            Result.retry()
        }
    }

    private companion object {
        private const val TAG = "AnalyticsUpload"
    }
}
