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
): Any {
    val source = trafficTimeSource
    val store = ledgerDao

    // A ledger entry for the domain means it was already rewarded; the stored profile is returned
    // unchanged.
    return if (store.findLedgerEntry(domain) != null) {
        NotClaimableResult(
            siteHost = siteHost,
            profile = toRewardState(store.findProfile() ?: profile, true),
        )
    } else {
        // First reward for this domain: record it in the ledger and update the totals.
        val now = System.currentTimeMillis()
        // Lifetime and monthly always grow; daily only with applyBonus. Example: lifetime 100,
        // reward 5 gives 105.
        val updatedLifetime = profile.lifetimeRewardMb + rewardPoints
        val updatedMonthly = profile.monthlyRewardMb + rewardPoints
        val updatedDaily = profile.dailyBrowseRewardMb + if (applyBonus) rewardPoints else 0

        val entry = TrafficRewardLedgerEntity(
            0L,
            domain,
            siteHost,
            rewardPoints,
            source.dayKey(),
            LocalDate.now(source.zone).format(source.monthFormatter),
            updatedLifetime,
            now,
        )

        // The ledger row is written before the profile; if this call throws, totals stay as they
        // were.
        DatabaseCalls.performSuspending(store.database, false, true, LedgerDaoBlock(store, entry, 2))

        store.saveProfile(profile.copy(
            dailyBrowseRewardMb = updatedDaily,
            monthlyRewardMb = updatedMonthly,
            lifetimeRewardMb = updatedLifetime,
            lastBrowseRewardElapsedMs = if (applyBonus) bonusLimit else profile.lastBrowseRewardElapsedMs,
            pendingReward = false,
            createdAtMs = now,
        ))

        // The profile is read back so the result shows the saved totals.
        GrantedResult(
            siteHost = siteHost,
            rewardedMb = rewardPoints,
            profile = toRewardState(store.findProfile() ?: profile, true),
        )
    }
}
