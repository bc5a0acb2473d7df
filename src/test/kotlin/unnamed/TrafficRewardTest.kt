/*
 * Exercises TrafficRewardRepository's reward rules against an in-memory Room database and a
 * settable epoch day. It covers the return rewards on days one to three after first use, the
 * treatment and control split, the ten-megabyte browsing reward with its one-minute cooldown, and
 * the daily and monthly caps. Each test seeds a single profile row through the DAO and moves the
 * day or the elapsed clock. It then checks the result type, its cap type, the state totals and the
 * ledger.
 */
package unnamed

import android.os.SystemClock
import androidx.room.Room
import com.renviro.app.reward.TrafficRewardDatabase
import com.renviro.app.reward.TrafficRewardProfileEntity
import java.security.MessageDigest
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrafficRewardTest {
    /**
     * Lets a test move the repository's calendar day by assigning value.
     */
    private class Day(var value: Long) : MonotonicClock(0) {
        override fun epochDay() = value
    }

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TrafficRewardDatabase::class.java)
        .allowMainThreadQueries().build()
    private val today = LocalDate.now(ZoneId.systemDefault()).toEpochDay()
    /**
     * The current month as yyyy-MM, written into the seeded profile beside the monthly totals.
     */
    private val month = LocalDate.now(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM"))
    private val day = Day(today)
    private val repo = TrafficRewardRepository(db, day)

    @After
    fun close() = db.close()

    /** An install id on the asked side of the split, found by the bucket rule itself. */
    private fun installId(treatment: Boolean): String = generateSequence(0) { it + 1 }.map { "install-$it" }.first {
        // Hashes the fixed prefix plus the candidate id. The first byte (0 to 255) is taken modulo
        // 100, and a result below 10 puts the id in control: a byte of 105 gives 5, so control.
        // Candidates install-0, install-1 and so on are tried until one lands on the asked side.
        val digest = MessageDigest.getInstance("SHA-256").digest("ikun-traffic-reward-v1:$it".toByteArray())
        ((digest[0].toInt() and 0xff) % 100 >= 10) == treatment
    }

    private fun profile(
        treatment: Boolean = true, first: Long = today, lastSeen: Long = today, daily: Int = 0, monthly: Int = 0,
    ) = runBlocking {
        // Seeds profile 1. lastSeen, daily and monthly each fill two positional fields, and the
        // remaining counters and flags start at zero or false.
        repo.dao.insertProfile(
            TrafficRewardProfileEntity(1L, installId(treatment), first, lastSeen, lastSeen, daily, month, monthly, monthly, 0L, false, 0L, 0L)
        )
    }

    /** A minute and a second go by, on the elapsed clock and on the ledger's wall-clock stamps. */
    private fun minutePasses() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        // Moves every ledger stamp back 61 000 ms, so earlier grants look a minute older to
        // anything that reads createdAtMs.
        db.openHelper.writableDatabase.execSQL("UPDATE traffic_reward_ledger SET createdAtMs = createdAtMs - 61000")
    }

    @Test
    fun newUserDayTwoAndDayThreeRewardsAreClaimedOnTheirDaysOnly() = runBlocking {
        // First use four days ago, with the repository day rewound to match, so that calendar day
        // is day one.
        profile(first = today - 4, lastSeen = today - 4)
        day.value = today - 4
        // Day one grants 500 MB once; a second claim on the same day is refused as NOT_CLAIM_DAY.
        assertEquals(500, (repo.claimAction() as RewardGranted).amountMb)
        assertEquals(CapType.NOT_CLAIM_DAY, (repo.claimAction() as ClaimedResult).capType)
        day.value = today - 3
        val day2 = repo.claimAction() as RewardGranted
        assertEquals("DAY_2_RETURN" to 800, day2.rewardType to day2.amountMb)
        assertEquals(CapType.NOTHING_TO_CLAIM, (repo.claimAction() as ClaimedResult).capType)
        day.value = today - 2
        val day3 = repo.claimAction() as RewardGranted
        assertEquals(500, day3.amountMb)
        // Return rewards add up in totalEarned (500 + 800 + 500 = 1 800) while todayEarned stays
        // 0.
        assertEquals(1_800, day3.state.totalEarned)
        assertEquals(0, day3.state.todayEarned)
        day.value = today
        // Back at today, four days after first use, the window is over: EXPIRED, and the ledger
        // still holds only the three return grants.
        assertEquals(CapType.EXPIRED, (repo.claimAction() as ClaimedResult).capType)
        assertEquals(3, repo.dao.listLedger().size)
    }

    @Test
    fun aMissedDayTwoIsNotOfferedOnDayThreeAndAClockSetBackClaimsNothing() = runBlocking {
        // First use two days ago makes today day three, so the day-two reward is skipped and
        // day2Missed is set.
        profile(first = today - 2, lastSeen = today - 2)
        val day3 = repo.claimAction() as RewardGranted
        assertEquals("DAY_3_RETURN" to 500, day3.rewardType to day3.amountMb)
        assertTrue(day3.state.day2Missed)
        // Moving the day back before the day just claimed on is read as a clock rollback: nothing
        // is granted and claimDay becomes NONE.
        day.value = today - 1
        val back = repo.claimAction() as ClaimedResult
        assertEquals(CapType.CLOCK_ROLLBACK, back.capType)
        assertTrue(back.state.clockRolledBack)
        assertEquals(ClaimDay.NONE, back.state.claimDay)
        assertEquals(listOf("DAY_3_RETURN"), repo.dao.listLedger().map { it.rewardType })
    }

    @Test
    fun theControlGroupAndAnOffSwitchGetNothing() = runBlocking {
        // A control install is refused with CONTROL_GROUP on both claim paths, yet still gets a
        // state labelled control.
        profile(treatment = false)
        val control = repo.claimAction() as ClaimFailedResult
        assertEquals(CapType.CONTROL_GROUP, control.capType)
        assertEquals("control", control.state?.experimentVariant)
        assertEquals(CapType.CONTROL_GROUP, (repo.checkTrafficRewardEligibility() as ClaimFailedResult).capType)
        repo.featureEnabled = false
        // Once featureEnabled is off, FEATURE_OFF is reported even for a control install, and no
        // ledger row is ever written.
        assertEquals(CapType.FEATURE_OFF, (repo.claimAction() as ClaimFailedResult).capType)
        assertEquals(0, repo.dao.listLedger().size)
    }

    @Test
    fun browsingEarnsTenMegabytesOncePerMinuteAndTheLedgerAndTotalsGrow() = runBlocking {
        profile()
        // An hour on the elapsed clock puts the first browse reward clear of any cooldown from the
        // seeded profile.
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        val first = repo.checkTrafficRewardEligibility() as RewardGranted
        assertEquals("BROWSE_REWARD" to 10, first.rewardType to first.amountMb)
        assertEquals(CapType.COOLDOWN, (repo.checkTrafficRewardEligibility() as ClaimedResult).capType)
        minutePasses()
        val second = repo.checkTrafficRewardEligibility() as RewardGranted
        assertEquals(20, second.state.todayEarned)
        assertEquals(20, second.state.monthEarned)
        // Ledger keys are the install id followed by :browse:, the epoch day and a per-day
        // sequence number, listed newest first.
        assertEquals(listOf(":browse:$today:2", ":browse:$today:1"), second.state.ledger.map { it.rewardKey.substringAfter(installId(true)) })
        // The profile keeps the elapsed-realtime stamp of the latest browse grant, the point the
        // one-minute cooldown counts from.
        assertEquals(SystemClock.elapsedRealtime(), repo.dao.loadProfile()!!.lastBrowseRewardElapsedMs)
    }

    @Test
    fun theDailyCapTrimsTheLastGrantAndTheMonthlyCapStopsBrowsing() = runBlocking {
        // With 495 MB already earned today, the 10 MB grant is cut to 5, which reaches a 500 MB
        // daily cap; the next attempt after the cooldown is refused as DAILY_CAP.
        profile(daily = 495)
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        assertEquals(5, (repo.checkTrafficRewardEligibility() as RewardGranted).amountMb)
        minutePasses()
        val capped = repo.checkTrafficRewardEligibility() as ClaimedResult
        assertEquals(CapType.DAILY_CAP, capped.capType)
        assertTrue(capped.state.dailyCapReached)

        db.clearAllTables()
        // clearAllTables drops the earlier profile and ledger; 10 240 MB already earned this month
        // blocks browsing before anything is granted.
        profile(monthly = 10_240)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        val monthly = repo.checkTrafficRewardEligibility() as ClaimedResult
        assertEquals(CapType.MONTHLY_CAP, monthly.capType)
        assertTrue(monthly.state.monthlyCapReached)
    }
}
