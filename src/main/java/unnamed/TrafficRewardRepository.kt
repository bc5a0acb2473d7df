/*
 * Keeps one reward profile and a ledger of granted rewards in a Room database, and turns them into
 * reward card state and grant outcomes. loadOrCreateProfile creates the profile on first use or
 * rolls its counters forward. Callers then pass that profile into recordTrafficUsage,
 * grantNewUserReward or buildRewardState. recordTrafficUsage checks the ledger and the monthly and
 * daily caps before it writes inside a transaction, and every outcome carries a freshly built
 * report. A ledger row found by installId plus a suffix such as :new_user or :day_2 marks that
 * one-time grant as taken.
 */
package unnamed

import android.database.sqlite.SQLiteConstraintException
import androidx.room.withTransaction
import com.renviro.app.reward.TrafficRewardDatabase
import com.renviro.app.reward.TrafficRewardProfileEntity
import java.security.MessageDigest
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Counter days, day keys and month keys all come from clock, while the created and updated
 * timestamps and the purge threshold use System.currentTimeMillis.
 */
class TrafficRewardRepository(
    private val database: TrafficRewardDatabase,
    val clock: MonotonicClock = MonotonicClock(20)
) {
    // Gate for the one-time new-user grant, checked against the install id
    private val isNewUserEligible: (String) -> Boolean = { it.isNotBlank() }
    val dao = database.rewardDao()

    // Claims and browse rewards on one repository run one at a time.
    val rewardMutex = Mutex()

    // The remote switch for the whole reward; off, every claim answers FEATURE_OFF.
    @Volatile
    var featureEnabled = true

    fun isFeatureEnabled(): Boolean = featureEnabled

    /** True for an install in the treatment group: the same bucket that buildRewardState reports. */
    fun userCheck(installId: String): Boolean {
        val seed = installId.trim()
        if (seed.isEmpty()) return false
        // The salted SHA-256 digest keeps the bucket fixed for a given install id, and its first
        // byte, read unsigned as 0 to 255, decides the group.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("ikun-traffic-reward-v1:$seed".toByteArray(Charsets.UTF_8))
        // Example: first byte 0x6E is 110, and 110 % 100 = 10, so the install is treatment; 0x07
        // or 0xCD (205 % 100 = 5) stays control. Byte values 0–9, 100–109 and 200–209 fall in
        // control.
        return (digest[0].toInt() and 0xff) % 100 >= 10
    }

    fun defaultReport(): RewardReport {
        return RewardReport()
    }

    /**
     * Assembles card state from the profile and the ledger without writing anything.
     * hasPendingBonus defaults to true when the clock's day is before the last observed day, and
     * then, or when isNewUser is false, no claim day is offered. Day 2 pays 800 MB and day 3 pays
     * 500 MB. A day counts as missed once today passes it unclaimed: with firstEpochDay 100 and
     * today 102, day 2 is missed and day 3 is not yet missed.
     */
    suspend fun buildRewardState(
        shared: TrafficRewardProfileEntity,
        isNewUser: Boolean,
        hasPendingBonus: Boolean = clock.epochDay() < shared.lastObservedEpochDay
    ): RewardReport {
        // Stable experiment bucket: first digest byte mod 100 below 10 stays in control
        val bucketSeed = shared.installId.trim()
        var variant = "control"
        if (bucketSeed.isNotEmpty()) {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("ikun-traffic-reward-v1:$bucketSeed".toByteArray(Charsets.UTF_8))
            if ((digest[0].toInt() and 0xff) % 100 >= 10) {
                variant = "treatment"
            }
        }
        // Each claimed flag only asks whether the ledger holds that install's key, so it stays
        // true for as long as the row survives the purge.
        val newUserClaimed = dao.findLedger("${shared.installId}:new_user") != null
        val day2Claimed = dao.findLedger("${shared.installId}:day_2") != null
        val day3Claimed = dao.findLedger("${shared.installId}:day_3") != null
        val today = clock.epochDay()

        val claimDay = if (isNewUser && !hasPendingBonus) {
            pendingClaimDay(shared)
        } else {
            ClaimDay.NONE
        }
        val bonusMb: Int
        bonusMb = when (claimDay) {
            ClaimDay.DAY_2 -> 800
            ClaimDay.DAY_3 -> 500
            ClaimDay.NONE -> 0
        }
        val entries = dao.listLedger().map { row ->
            LedgerSummary(
                row.rewardKey,
                row.amountMb,
                row.epochDay,
                row.createdAtMs,
                row.rewardType
            )
        }
        // The arguments are positional, so their order must match the RewardReport constructor.
        // The 500 and 10_240 limits mirror the caps in recordTrafficUsage. The flag after
        // hasPendingBonus is true only on the first day, after the new-user grant, when no claim
        // day is pending.
        return RewardReport(
            isNewUser,
            variant,
            shared.installId,
            shared.firstEpochDay,
            shared.totalGrantedMb,
            shared.monthlyGrantedMb,
            shared.dailyGrantedMb,
            claimDay,
            bonusMb,
            newUserClaimed,
            day2Claimed,
            day3Claimed,
            !day2Claimed && today > shared.firstEpochDay + 1L,
            !day3Claimed && today > shared.firstEpochDay + 2L,
            shared.dailyGrantedMb >= 500,
            shared.monthlyGrantedMb >= 10_240,
            true,
            shared.isRestricted,
            hasPendingBonus,
            newUserClaimed && claimDay == ClaimDay.NONE && today == shared.firstEpochDay,
            entries,
            reminderEnabled = shared.reminderEnabled
        )
    }

    /** Turns the reward reminder on or off; returns the card state with the new setting. */
    suspend fun setReminderEnabled(enabled: Boolean): RewardReport = rewardMutex.withLock {
        // The profile is loaded or rolled first so the reminder change is saved over current
        // counters. The userCheck bucket is passed as isNewUser, so only treatment installs can be
        // offered a claim day.
        val profile = loadOrCreateProfile().copy(reminderEnabled = enabled)
        dao.updateProfile(profile)
        buildRewardState(profile, userCheck(profile.installId))
    }

    suspend fun loadOrCreateProfile(): TrafficRewardProfileEntity {
        val zoneId = clock.zoneId
        val formatter = clock.monthFormatter
        val existing = dao.loadProfile()
        // With no profile yet, one is seeded with id 1, a random UUID install id, the clock's day
        // and day key, the current month key, zero counts and now as both timestamps.
        if (existing == null) {
            val now = System.currentTimeMillis()
            val seed = TrafficRewardProfileEntity(
                1L,
                UUID.randomUUID().toString(),
                clock.epochDay(),
                clock.epochDay(),
                clock.dayKey(),
                0,
                LocalDate.now(zoneId).format(formatter),
                0,
                0,
                0L,
                false,
                now,
                now
            )
            dao.insertProfile(seed)
            return seed
        }
        val currentOffline = clock.epochDay()
        // The clock reads earlier than the last day seen, so nothing is reset or written, and a
        // clock set back cannot reopen the daily or monthly allowance.
        if (currentOffline < existing.lastObservedEpochDay) {
            return existing
        }
        var refreshed = existing
        var changed = false
        // Daily and monthly counts reset independently, each when its key no longer matches the
        // clock.
        if (clock.dayKey() != refreshed.currentDayKey) {
            refreshed = refreshed.copy(currentDayKey = clock.dayKey(), dailyGrantedMb = 0)
            changed = true
        }
        val currentMonth = LocalDate.now(zoneId).format(formatter)
        if (currentMonth != refreshed.currentMonthKey) {
            refreshed = refreshed.copy(
                currentMonthKey = LocalDate.now(zoneId).format(formatter),
                monthlyGrantedMb = 0
            )
            changed = true
        }
        // lastObservedEpochDay only moves forward, and the backward-clock check above compares
        // against it.
        if (currentOffline > refreshed.lastObservedEpochDay) {
            refreshed = refreshed.copy(lastObservedEpochDay = currentOffline)
            changed = true
        }
        // The write and the ledger purge happen only when something changed, so repeated loads
        // within a day cost one read.
        if (!changed) {
            return refreshed
        }
        val updated = refreshed.copy(createdAtMs = System.currentTimeMillis())
        dao.updateProfile(updated)
        purgeOldLedger()
        return updated
    }

    suspend fun recordTrafficUsage(
        shared: TrafficRewardProfileEntity,
        rewardType: String,
        amountMb: Int,
        rewardKey: String,
        countsTowardDaily: Boolean,
        timestampMs: Long
    ): RewardOutcome {

        // An existing ledger row for the key means the grant is taken, and the report is rebuilt
        // from the stored profile when there is one.
        if (dao.findLedger(rewardKey) != null) {
            val latest = dao.loadProfile() ?: shared
            return AlreadyClaimed(rewardType, buildRewardState(latest, true))
        }
        
        // 核心防线：月度封顶 10GB (10240MB)
        val remainingMonthly = 10240 - shared.monthlyGrantedMb
        if (remainingMonthly <= 0) {
            return CapReached(RewardCapReason.MONTHLY_CAP, buildRewardState(shared, true))
        }
        
        // 计算本次奖励：不超过月度封顶返回
        var grantedMb = minOf(amountMb, remainingMonthly)
        if (grantedMb <= 0) {
            return CapReached(RewardCapReason.MONTHLY_CAP, buildRewardState(shared, true))
        }
        if (countsTowardDaily) {
            val remainder = 500 - shared.dailyGrantedMb
            if (remainder <= 0) {
                return CapReached(RewardCapReason.DAILY_CAP, buildRewardState(shared, true))
            }
            grantedMb = minOf(grantedMb, remainder)
        }
        if (grantedMb <= 0) {
            return CapReached(RewardCapReason.DAILY_CAP, buildRewardState(shared, true))
        }

        try {
            // collectReward runs in one Room transaction with the clipped grantedMb, not the
            // requested amountMb.
            return database.withTransaction {
                collectReward(
                    rewardKey,
                    rewardType,
                    shared,
                    grantedMb,
                    countsTowardDaily,
                    timestampMs
                )
            }
        } catch (_: SQLiteConstraintException) {
            // A constraint failure during the write is handled like the ledger check above and
            // reported as AlreadyClaimed, not thrown.
            val latest = dao.loadProfile() ?: shared
            return AlreadyClaimed(rewardType, buildRewardState(latest, true))
        }
    }

    suspend fun grantNewUserReward(
        shared: TrafficRewardProfileEntity
    ): RewardOutcome? {
        // Returns null without recording when the install id is blank or the new-user key is
        // already in the ledger. Otherwise 500 MB is recorded, counting only toward the monthly
        // cap and dated at install time.
        if (!isNewUserEligible(shared.installId)) return null
        val rewardKey = "${shared.installId}:new_user"
        if (dao.findLedger(rewardKey) != null) return null
        return recordTrafficUsage(
            shared = shared,
            rewardType = "NEW_USER",
            amountMb = 500,
            rewardKey = rewardKey,
            countsTowardDaily = false,
            timestampMs = shared.installedAtMs
        )
    }

    suspend fun purgeOldLedger() {
        // Ledger rows older than 180 days are dropped
        val threshold = System.currentTimeMillis() - (180L * 24 * 60 * 60 * 1000)
        // runCatching discards any failure, so a failed purge never breaks the profile refresh
        // that calls it.
        runCatching {
            dao.purgeBefore(threshold)
        }
    }

    /**
     * Chooses the claim day from the days since firstEpochDay: 1 gives DAY_2 and 2 gives DAY_3,
     * each only while its ledger key is absent. Example: with first day 100, today 101 and no
     * day_2 row give DAY_2, and today 103 gives NONE. A clock earlier than the last observed day
     * also gives NONE.
     */
    suspend fun pendingClaimDay(shared: TrafficRewardProfileEntity): ClaimDay {
        val now = clock.epochDay()
        if (now < shared.lastObservedEpochDay) return ClaimDay.NONE
        if (now - shared.firstEpochDay == 1L &&
            dao.findLedger("${shared.installId}:day_2") == null) {
            return ClaimDay.DAY_2
        }
        if (now - shared.firstEpochDay == 2L &&
            dao.findLedger("${shared.installId}:day_3") == null) {
            return ClaimDay.DAY_3
        }
        return ClaimDay.NONE
    }

}
