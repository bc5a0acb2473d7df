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
suspend fun TrafficRewardRepository.checkTrafficRewardEligibility(): RewardOutcomeNone = trafficMutex.withLock {
            // Check 1: Feature flag
            if (!isTrafficRewardEnabled()) {
                return@withLock ClaimFailedResult(CapType.FEATURE_OFF)
            }

            val profile = getOrCreateProfile()

            // Check 2: Experiment group
            if (!isTrafficRewardExperimentUser(profile.installationId)) {
                return@withLock ClaimFailedResult(CapType.CONTROL_GROUP, evaluateProfile(profile, includeStats = false))
            }

            // elapsedRealtime restarts at boot, so a stored stamp later than now is ignored rather
            // than read as a negative gap.
            val nowElapsed = SystemClock.elapsedRealtime()

            // Check 3: Dedup — reward already issued within window
            if (profile.lastBrowseRewardElapsedMs > 0 &&
                nowElapsed >= profile.lastBrowseRewardElapsedMs &&
                nowElapsed - profile.lastBrowseRewardElapsedMs < 60_000L
            ) {
                return@withLock ClaimedResult(CapType.COOLDOWN, evaluateProfile(profile, includeStats = true))
            }
            // The ledger's wall-clock time backs up the elapsed-time check; a negative age, from a
            // clock set back, does not block.
            trafficLedgerDao.findRecentBrowseReward()?.let { ledger ->
                val ageMs = System.currentTimeMillis() - ledger.createdAtMs
                if (0L <= ageMs && ageMs < 60_000L) {
                    return@withLock ClaimedResult(CapType.COOLDOWN, evaluateProfile(profile, includeStats = true))
                }
            }

            // Check 4: Daily cap
            if (profile.dailyBrowseRewardMb >= 500) {
                return@withLock ClaimedResult(CapType.DAILY_CAP, evaluateProfile(profile, includeStats = true))
            }

            // Check 5: Monthly cap
            if (profile.monthlyRewardMb >= 10240) {
                return@withLock ClaimedResult(CapType.MONTHLY_CAP, evaluateProfile(profile, includeStats = true))
            }

            val dayStartMs = timeSource.currentDayKey()
            val browseCountToday = trafficLedgerDao.countBrowseReward(dayStartMs) + 1
            // With three browse rewards already counted today, the suffix is :4, so each grant
            // gets a distinct key.
            val dedupeKey = "${profile.installationId}:browse:$dayStartMs:$browseCountToday"

            // Grants of 10 MB against the 500 check allow at most 50 per day.
            recordTrafficUsage(
                profile = profile,
                entryType = "BROWSE_REWARD",
                mb = 10,
                dedupeKey = dedupeKey,
                incrementBrowseReward = true,
                nowElapsed = nowElapsed,
            )
        }
