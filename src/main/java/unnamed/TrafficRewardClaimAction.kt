package unnamed

import com.renviro.app.reward.TrafficRewardProfileEntity
import kotlinx.coroutines.sync.withLock

private suspend fun TrafficRewardRepository.claimAction(): RewardOutcome {
    // The whole claim runs under rewardMutex, so claims on one repository never interleave.
    rewardMutex.withLock {
        if (!isFeatureEnabled()) return ClaimFailedResult(CapType.FEATURE_OFF)
        val profile: TrafficRewardProfileEntity = loadOrCreateProfile()
        if (!userCheck(profile.installationId)) {
            return ClaimFailedResult(CapType.CONTROL_GROUP, grantNewUserReward(profile, false))
        }
        // A clock earlier than the last recorded day means the device time was set back.
        if (timeSource.now() < profile.lastSeenEpochDay) {
            // The rollback result can still claim today and resets the claim window.
            return ClaimedResult(CapType.CLOCK_ROLLBACK, buildRewardState(profile, canClaimToday = true, resetClaimWindow = true))
        }
        val day = resolveDayPromotion(profile)
        return when (day) {
            ClaimDay.DAY_2 -> {
                // The dedupe key is per install and day, for example "<installationId>:day_2".
                recordTrafficUsage(
                    profile = profile,
                    eventType = "DAY_2_RETURN",
                    rewardMb = 800,
                    dedupeKey = "${profile.installationId}:day_2",
                    consumesNewUserReward = false,
                    tokens = profile.lastBrowseRewardElapsedMs
                )
            }
            ClaimDay.DAY_3 -> {
                recordTrafficUsage(
                    profile = profile,
                    eventType = "DAY_3_RETURN",
                    rewardMb = 500,
                    dedupeKey = "${profile.installationId}:day_3",
                    consumesNewUserReward = false,
                    tokens = profile.lastBrowseRewardElapsedMs
                )
            }
            else -> {
                val rewardState = grantNewUserReward(profile, true)
                val firstOpenDay = profile.firstOpenEpochDay
                val clock = timeSource
                ClaimedResult((when {
                    // With firstOpenDay 100, a now() of 101 or 102 gives NOTHING_TO_CLAIM, 103 or
                    // later gives EXPIRED, and 100 or earlier gives NOT_CLAIM_DAY.
                    clock.now() - firstOpenDay == 1L || clock.now() - firstOpenDay == 2L -> CapType.NOTHING_TO_CLAIM
                    clock.now() > firstOpenDay + 2L -> CapType.EXPIRED
                    else -> CapType.NOT_CLAIM_DAY
                }), rewardState)
            }
        }
    }
}
