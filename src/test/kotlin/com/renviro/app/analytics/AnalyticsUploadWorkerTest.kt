/*
 * Runs AnalyticsUploadWorker's doWork directly against a LocalBackend, with one analytics event
 * queued in setUp, to check that uploading depends on the consent flag and that a failed upload
 * asks for a retry. setUp writes the backend's base URL into the api_zones preferences and applies
 * the zones before queueing, so the upload is aimed at the local server. runWorker builds the
 * worker's parameters by hand rather than going through WorkManager.
 */
package com.renviro.app.analytics

import android.content.Context
import org.robolectric.RuntimeEnvironment
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.AnalyticsSink
import unnamed.ClickSources
import unnamed.EventContexts
import unnamed.InstallIds
import unnamed.InstallationStore
import unnamed.LocalBackend
import unnamed.TimestampFormatter

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsUploadWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val backend = LocalBackend()

    @Before
    fun setUp() {
        // Clearing the cached instance gives each test a new database, so the single queued event
        // belongs to this test.
        AnalyticsDatabase.instance = null
        context.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit()
            .putString("base_urls", backend.baseUrl).commit()
        ClickSources.applyZones(context)
        val eventContext = EventContexts.build(context, InstallationStore(context, 1).createInstallation(false), "s1")
        runBlocking {
            AnalyticsSink.getInstance(context).enqueue(InstallIds.newId(), "browser_tab_created", "user",
                TimestampFormatter.format(0), mapOf("entry" to "toolbar"), eventContext)
        }
    }

    @After
    fun tearDown() = backend.close()

    private fun consent(enabled: Boolean) =
        context.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).commit()

    private fun runWorker(): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        // Every progress or foreground update gets an already completed future back, so the worker
        // never waits on one.
        val done = { SettableFuture.create<Void>().apply { set(null) } }
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> done() }, { _, _, _ -> done() },
        )
        return runBlocking { AnalyticsUploadWorker(context, params).doWork() }
    }

    @Test
    fun queuedEventsGoUpOnlyWithConsent() {
        consent(false)
        // Without consent the worker still reports success but sends nothing.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(backend.analyticsEvents.isEmpty())
        consent(true)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // single() also checks that exactly one event reached the backend, namely the one queued
        // in setUp.
        assertEquals("browser_tab_created", backend.analyticsEvents.values.single().getString("event_name"))
    }

    @Test
    fun anUnreachableBackendAsksForARetry() {
        consent(true)
        backend.down = true
        // With the backend down the result is a retry, and nothing is stored on the backend.
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertTrue(backend.analyticsEvents.isEmpty())
    }
}
