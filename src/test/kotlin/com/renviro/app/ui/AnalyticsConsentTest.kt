/*
 * Drives SettingsActivity under Robolectric and checks the analytics switch. Turning it on writes
 * events to AnalyticsDatabase and enqueues the unique upload work in WorkManager; turning it off
 * clears the events and cancels that work. setUp drops the shared database instance and stores
 * consent as off, so each run starts with the switch unchecked, and tearDown drops the instance
 * again. Each check goes through waitFor because the switch's effects arrive asynchronously, on
 * background work and the main looper.
 */
package com.renviro.app.ui

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.renviro.app.analytics.AnalyticsDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The settings' analytics switch: on stores first_open and queues the upload, off wipes the events and cancels it. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsConsentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Re-evaluates condition every 10 ms for up to 10 seconds, idling the main looper between
     * tries so posted callbacks run; past the deadline the check throws with the given label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    // The analytics database is process-wide; each test gets its own.
    @Before
    fun setUp() {
        AnalyticsDatabase.instance = null
        // commit writes synchronously, so the activity built in the test reads consent as off from
        // its first frame.
        app.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).commit()
    }

    @After
    fun tearDown() {
        AnalyticsDatabase.instance = null
    }

    private fun events() = runBlocking { AnalyticsDatabase.getInstance(app).analyticsEventDao().dueEvents(Long.MAX_VALUE) }
    private fun upload() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ikun_analytics_upload_v1").get()

    @Test
    fun consentOnStoresFirstOpenAndQueuesTheUploadAndOffWipesBoth() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor("settings to load") { !activity.isLoading }
        val switch = activity.binding.switchAnalytics
        // Consent starts off from setUp, so the first click turns it on and the second turns it
        // off.
        check(!switch.isChecked)

        switch.performClick()
        waitFor("first_open and the upload") {
            events().any { it.eventName == "first_open" } && upload().any { it.state == WorkInfo.State.ENQUEUED }
        }

        switch.performClick()
        waitFor("the events to go and the upload to be cancelled") {
            events().isEmpty() && upload().all { it.state == WorkInfo.State.CANCELLED }
        }
    }
}
