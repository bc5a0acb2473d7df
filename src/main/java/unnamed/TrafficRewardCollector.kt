/*
 * Grants a traffic reward once per domain. An existing ledger row for the domain means it was
 * already claimed. Otherwise a row is inserted and the profile totals updated. Both outcomes
 * report state rebuilt from the stored profile, falling back to the passed one.
 */
package unnamed

import com.renviro.app.reward.TrafficRewardLedgerEntity
import com.renviro.app.reward.TrafficRewardProfileEntity
import java.time.LocalDate

suspend fun TrafficRewardRepository.collectReward(
    domain: String,
    siteHost: String,
    profile: TrafficRewardProfileEntity,
    rewardPoints: Int,
    applyBonus: Boolean,
    bonusLimit: Long,
): RewardOutcome {
    val source = clock
    val store = dao

    return if (store.findLedger(domain) != null) {
        AlreadyClaimed(
            siteHost,
            buildRewardState(store.loadProfile() ?: profile, true),
        )
    } else {
        // First reward for this domain: record it in the ledger and update the totals.
        val now = System.currentTimeMillis()
        // Example: total 500, monthly 120 and reward 20 give lifetime 520 and monthly 140. Daily
        // grows by 20 only when applyBonus is true.
        val updatedLifetime = profile.totalGrantedMb + rewardPoints
        val updatedMonthly = profile.monthlyGrantedMb + rewardPoints
        val updatedDaily = profile.dailyGrantedMb + if (applyBonus) rewardPoints else 0

        val entry = TrafficRewardLedgerEntity(
            0L,
            domain,
            siteHost,
            rewardPoints,
            source.dayKey(),
            LocalDate.now(source.zoneId).format(source.monthFormatter),
            updatedLifetime,
            now,
        )

        store.insertLedger(entry)

        // With the bonus, lastBrowseRewardElapsedMs takes bonusLimit. The ledger entry is already
        // written before the profile is updated.
        store.updateProfile(profile.copy(
            dailyGrantedMb = updatedDaily,
            monthlyGrantedMb = updatedMonthly,
            totalGrantedMb = updatedLifetime,
            lastBrowseRewardElapsedMs = if (applyBonus) bonusLimit else profile.lastBrowseRewardElapsedMs,
            pendingReward = false,
            createdAtMs = now,
        ))

        RewardGranted(
            siteHost,
            rewardPoints,
            buildRewardState(store.loadProfile() ?: profile, true),
        )
    }
}
