/*
 * Decides, while holding rewardMutex, whether a browse reward may be granted and records it if so.
 * Checks run in order: feature flag, experiment group, 60-second dedup, daily cap, monthly cap.
 */
package unnamed

import android.os.SystemClock
import kotlinx.coroutines.sync.withLock

/**
 * 检查当前用户当前时刻是否满足流量奖励领取资格。
 *
 * 依次执行以下判断：
 * 1. 总开关是否开启
 * 2. 当前用户是否属于实验组
 * 3. 防重复奖励检查（去重窗口内不发放）
 * 4. 日上限检查
 * 5. 月上限检查
 *
 * 使用 trafficMutex 保证并发安全。
 *
 * @return RewardOutcomeNone 包含成功/失败数据
 */
suspend fun TrafficRewardRepository.checkTrafficRewardEligibility(): RewardOutcome = rewardMutex.withLock {
            // Check 1: Feature flag
            if (!isFeatureEnabled()) {
                return@withLock ClaimFailedResult(CapType.FEATURE_OFF)
            }

            val profile = loadOrCreateProfile()

            // Check 2: Experiment group
            if (!userCheck(profile.installId)) {
                // Unlike the feature-off case, control-group failures still carry reward state,
                // built with false.
                return@withLock ClaimFailedResult(CapType.CONTROL_GROUP, buildRewardState(profile, false))
            }

            val nowElapsed = SystemClock.elapsedRealtime()

            // Check 3: Dedup — reward already issued within window
            if (profile.lastBrowseRewardElapsedMs > 0 &&
                nowElapsed >= profile.lastBrowseRewardElapsedMs &&
                nowElapsed - profile.lastBrowseRewardElapsedMs < 60_000L
            ) {
                // Requiring now >= stamp skips a stamp larger than now, such as one from before a
                // reboot; e.g. stamp 30_000, now 75_000 gives 45_000 < 60_000, so cooldown.
                return@withLock ClaimedResult(CapType.COOLDOWN, buildRewardState(profile, true))
            }
            dao.findRecentBrowseReward()?.let { ledger ->
                val ageMs = System.currentTimeMillis() - ledger.createdAtMs
                // The ledger uses wall-clock time; a negative age is not a cooldown.
                if (0L <= ageMs && ageMs < 60_000L) {
                    return@withLock ClaimedResult(CapType.COOLDOWN, buildRewardState(profile, true))
                }
            }

            // Check 4: Daily cap
            if (profile.dailyGrantedMb >= 500) {
                // Caps are in MB and return ClaimedResult, not a failure.
                return@withLock ClaimedResult(CapType.DAILY_CAP, buildRewardState(profile, true))
            }

            // Check 5: Monthly cap
            if (profile.monthlyGrantedMb >= 10240) {
                return@withLock ClaimedResult(CapType.MONTHLY_CAP, buildRewardState(profile, true))
            }

            val dayStartMs = clock.dayKey()
            // Adding one gives this grant's ordinal, e.g. two earlier grants today yield suffix
            // :3.
            val browseCountToday = dao.countBrowseReward(dayStartMs) + 1
            val dedupeKey = "${profile.installId}:browse:$dayStartMs:$browseCountToday"

            // Grants 10 MB toward the daily total; its result is returned.
            recordTrafficUsage(
                shared = profile,
                rewardType = "BROWSE_REWARD",
                amountMb = 10,
                rewardKey = dedupeKey,
                countsTowardDaily = true,
                timestampMs = nowElapsed,
            )
        }
