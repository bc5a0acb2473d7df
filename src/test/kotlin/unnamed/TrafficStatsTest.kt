/*
 * Checks that TrafficStats turns cumulative per-run byte readings into daily and total counts and
 * persists them to the vpn_traffic_stats preferences on flush. When the date provider returns a
 * new day, the daily counts drop to zero while the totals carry on. The counters live in
 * TrafficStats' shared holders, so the test resets every one before sampling.
 */
package unnamed

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrafficStatsTest {
    /**
     * A date source the test can change between calls by setting value.
     */
    private class Day(var value: String) : DateProvider(0) {
        override fun invoke(): String = value
    }

    @Test
    fun countersGrowByTheDaemonsDeltasPersistAndRollOverAtTheDayChange() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vpn_traffic_stats", Context.MODE_PRIVATE)
        val day = Day("2026-12-14")
        TrafficStats.dateSupplier = day
        TrafficStats.prefs.set(prefs)
        listOf(TrafficStats.todayUp, TrafficStats.todayDown, TrafficStats.totalUp, TrafficStats.totalDown,
            TrafficStats.lastUp, TrafficStats.lastDown, TrafficStats.offsetUp, TrafficStats.offsetDown).forEach { it.set(0L) }
        TrafficStats.todayDate.set("2026-12-14")
        TrafficStats.eventCount.set(0)

        TrafficStats.accumulate(TrafficSample(7L, 1_000L, 5_000L))
        // Same run 7, so only the growth (500 up and 4 000 down) is added, giving 1 500 and 9 000
        // so far; run 8 then adds its full 300 and 100.
        TrafficStats.accumulate(TrafficSample(7L, 1_500L, 9_000L))
        // A new daemon run starts again from zero: all of its first reading counts.
        TrafficStats.accumulate(TrafficSample(8L, 300L, 100L))
        TrafficStats.flush(true)

        assertEquals(1_800L, prefs.getLong("today_up", -1))
        assertEquals(9_100L, prefs.getLong("total_down", -1))
        // The snapshot begins with 300 and 100, the last sample's readings, followed by today's
        // and the total counts.
        assertEquals(TrafficSnapshot(300L, 100L, 1_800L, 9_100L, 1_800L, 9_100L), TrafficStats.snapshot())

        day.value = "2026-12-15"
        // After the day changes, snapshot reports zero for today while totals carry on.
        val next = TrafficStats.snapshot()
        // The next flush writes the new date and a zeroed today_up to the preferences.
        TrafficStats.flush(false)
        assertEquals(listOf(0L, 0L, 1_800L, 9_100L), listOf(next.todayUp, next.todayDown, next.totalUp, next.totalDown))
        assertEquals("2026-12-15", prefs.getString("today_date", null))
        assertEquals(0L, prefs.getLong("today_up", -1))
    }
}
