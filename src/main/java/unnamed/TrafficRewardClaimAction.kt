/*
 * Decides the outcome of one traffic reward claim while holding rewardMutex, so concurrent claims
 * are checked and recorded one at a time. The checks run in a fixed order: feature switch, control
 * group, clock rollback, then the pending claim day. Each early exit returns a failed or claimed
 * result, and all but the feature-off case carry a freshly built state.
 */
package unnamed

import com.renviro.app.reward.TrafficRewardProfileEntity
import kotlinx.coroutines.sync.withLock

suspend fun TrafficRewardRepository.claimAction(): RewardOutcome {
    rewardMutex.withLock {
        if (!isFeatureEnabled()) return ClaimFailedResult(CapType.FEATURE_OFF)
        val profile: TrafficRewardProfileEntity = loadOrCreateProfile()
        if (!userCheck(profile.installId)) {
            return ClaimFailedResult(CapType.CONTROL_GROUP, buildRewardState(profile, false))
        }
        // A clock earlier than the last recorded day means the device time was set back.
        if (clock.epochDay() < profile.lastObservedEpochDay) {
            return ClaimedResult(CapType.CLOCK_ROLLBACK, buildRewardState(profile, true, true))
        }
        val day = pendingClaimDay(profile)
        return when (day) {
            ClaimDay.DAY_2 -> {
                // Return-day grants are keyed by installId plus the day, and they do not count
                // toward the daily cap.
                recordTrafficUsage(
                    shared = profile,
                    rewardType = "DAY_2_RETURN",
                    amountMb = 800,
                    rewardKey = "${profile.installId}:day_2",
                    countsTowardDaily = false,
                    timestampMs = profile.lastBrowseRewardElapsedMs
                )
            }
            ClaimDay.DAY_3 -> {
                recordTrafficUsage(
                    shared = profile,
                    rewardType = "DAY_3_RETURN",
                    amountMb = 500,
                    rewardKey = "${profile.installId}:day_3",
                    countsTowardDaily = false,
                    timestampMs = profile.lastBrowseRewardElapsedMs
                )
            }
            else -> {
                // The new-user grant is this claim's reward when there is one to give.
                val granted = grantNewUserReward(profile)
                // When no new-user grant is given, the result reports why nothing was claimed.
                if (granted is RewardGranted) return granted
                val rewardState = buildRewardState(profile, true)
                val firstOpenDay = profile.firstEpochDay
                ClaimedResult((when {
                    // Days are counted from firstEpochDay. With firstEpochDay 100, a clock day of
                    // 101 or 102 gives NOTHING_TO_CLAIM, 103 or later gives EXPIRED, and 100 or
                    // earlier gives NOT_CLAIM_DAY.
                    clock.epochDay() - firstOpenDay == 1L || clock.epochDay() - firstOpenDay == 2L -> CapType.NOTHING_TO_CLAIM
                    clock.epochDay() > firstOpenDay + 2L -> CapType.EXPIRED
                    else -> CapType.NOT_CLAIM_DAY
                }), rewardState)
            }
        }
    }
}
