/*
 * Checks BrowserApp at process level: its start-up wiring, where crashes go, how its coroutine
 * scope treats a failed child, and the traffic report sent when the UI is hidden. The traffic test
 * points ClickSources at a local HomeBackend through the api_zones preferences. It empties
 * nodeBases afterwards, so later tests don't send to a server that has been closed.
 */
package com.renviro.app

import android.content.ComponentCallbacks2
import android.content.Context
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ActivityTracker
import unnamed.AppCrashHandler
import unnamed.ClickSources
import unnamed.ScriptRegistry
import unnamed.TrafficSample
import unnamed.TrafficStats
import stubs.backend.HomeBackend

@RunWith(RobolectricTestRunner::class)
class BrowserAppTest {
    @Test
    fun theAppStartsWithItsPartsInPlaceAndTheAffiliateTrackerOff() {
        val app = RuntimeEnvironment.getApplication() as BrowserApp
        // BrowserApp.get returns the same instance that Robolectric created for this test.
        assertSame(app, BrowserApp.get())
        assertNotNull(ScriptRegistry.loader)
        // The activity tracker's API base is empty, so it never starts.
        assertFalse(ActivityTracker.started.get())
    }

    @Test
    fun crashesGoOnToTheEarlierHandlerAndAFailedAppCoroutineLeavesTheOthersRunning() {
        val app = RuntimeEnvironment.getApplication() as BrowserApp
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is AppCrashHandler)
        val seen = ArrayList<Throwable>()
        val boom = IllegalStateException("boom")
        // A handler built with an earlier handler passes the throwable on to it; here that earlier
        // handler is a lambda that records it.
        AppCrashHandler(app) { _, e -> seen.add(e) }.uncaughtException(Thread.currentThread(), boom)
        assertEquals(listOf(boom), seen)

        // A failed app coroutine goes to the scope's handler, not the thread's, and the scope keeps working.
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        // A temporary default handler that records into the same list; if the coroutine's failure
        // reached it, seen would hold boom twice.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        try {
            runBlocking { app.appScope.launch { throw boom }.join() }
        } finally {
            // Puts the app's handler back, so later code still sees AppCrashHandler as the
            // default.
            Thread.setDefaultUncaughtExceptionHandler(installed)
        }
        assertEquals(listOf(boom), seen)
        // A scope whose job had been cancelled by the failed child would cancel this new child at
        // once; isCancelled being false shows the scope is still active.
        val next = app.appScope.launch { }
        runBlocking { next.join() }
        assertFalse(next.isCancelled)
    }

    @Test
    fun vpnTrafficIsReportedWithItsWatermarkWhenTheAppGoesToTheBackground() {
        val app = RuntimeEnvironment.getApplication() as BrowserApp
        HomeBackend(0, "[]").use { backend ->
            app.getSharedPreferences("api_zones", Context.MODE_PRIVATE).edit().putString("base_urls", backend.baseUrl()).commit()
            ClickSources.applyZones(app)
            try {
                // The VPN's counters since its start, as it samples them.
                TrafficStats.accumulate(TrafficSample(System.nanoTime(), 40_000L, 90_000L))
                // Captured as [up, down] so it can be compared with the backend's report and the
                // stored watermark.
                val used = TrafficStats.snapshot().let { longArrayOf(it.totalUp, it.totalDown) }
                // TRIM_MEMORY_UI_HIDDEN is the call Android makes when the app's UI leaves the
                // screen, and it triggers the report.
                app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
                waitFor { backend.traffic.isNotEmpty() }
                // The backend received exactly one report, holding up then down.
                assertEquals(used.toList(), backend.traffic.values.single().toList())
                val sent = app.getSharedPreferences("vpn_traffic_report", Context.MODE_PRIVATE)
                // The watermark is stored after the send completes, off the test thread, so the
                // test polls for it.
                waitFor { sent.getLong("sent_down", 0L) == used[1] }
                assertEquals(used[0], sent.getLong("sent_up", 0L))
            } finally {
                ClickSources.nodeBases = emptyList()
            }
        }
    }
}
