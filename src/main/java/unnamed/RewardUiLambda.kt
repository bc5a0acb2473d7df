/*
 * Moves traffic reward results from the repository onto MainActivity. refreshStatus loads status
 * on the IO dispatcher and tryClaim runs a claim there, and both return to the caller's dispatcher
 * before touching the activity. Each stores the new state in trafficRewardState and renders it;
 * refreshStatus always updates TrafficRewardNotifier, while tryClaim does so only for some
 * outcomes. refreshStatus also logs analytics events, guarded by one-shot flags held on the
 * activity and in the traffic_reward_ui preferences, so repeated refreshes do not log the same
 * event again. Every analytics call swallows any Throwable, so a logging failure never stops the
 * UI update.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.renviro.app.MainActivity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Traffic reward work started from [MainActivity]: claiming a reward and refreshing its status. */
object RewardUiLambda {

    /** Fetch status from repo and apply it to MainActivity, logging the analytics events it triggers. */
    suspend fun refreshStatus(activity: MainActivity, rewardRepository: TrafficRewardRepository) {
        // Only the load runs on IO, and every later step runs back on the caller's dispatcher.
        val status = withContext(Dispatchers.IO) { rewardRepository.loadStatus() }
        // The load may finish after the activity has started closing, and returning here keeps a
        // finished activity from being rendered or logged against.
        if (activity.isFinishing || activity.isDestroyed) return
        val state = status.state
        activity.trafficRewardState = state
        activity.renderTrafficReward(state)
        val variant = state.experimentVariant
        val monthlyCap = state.monthlyCapReached
        TrafficRewardNotifier.update(activity, state)
        // The experiment assignment is logged only once per install.
        if (!state.experimentName.isBlank() && !activity.applicationContext
                .getSharedPreferences("traffic_reward_ui", Context.MODE_PRIVATE)
                .getBoolean("experiment_assigned_logged", false)
        ) {
            // The flag is written before logging, so a log call that throws is not retried on a
            // later refresh.
            activity.applicationContext.getSharedPreferences("traffic_reward_ui", Context.MODE_PRIVATE).edit()
                .putBoolean("experiment_assigned_logged", true).apply()
            val params = mapOf("experiment_variant" to variant)
            try {
                RewardAnalytics.log(activity, "traffic_reward_experiment_assigned", params)
            } catch (e: Throwable) {
            }
        }
        // cardShownLogged is held on the activity, so this event is logged once per activity
        // instance, not once per install.
        if (state.cardVisible && !activity.cardShownLogged) {
            activity.cardShownLogged = true
            // Caps win over claim days: a state with monthlyCapReached and claimDay DAY_2 reports
            // monthly_cap, and daily_cap is checked before any claim day.
            val cardState = if (monthlyCap) {
                "monthly_cap"
            } else if (state.dailyCapReached) {
                "daily_cap"
            } else {
                val claimDay = state.claimDay
                if (claimDay == ClaimDay.DAY_2) "claim_day2"
                else if (claimDay == ClaimDay.DAY_3) "claim_day3"
                else if (state.isNewUser) "new_user"
                else "default"
            }
            val params = mapOf("state" to cardState, "experiment_variant" to variant)
            try {
                RewardAnalytics.log(activity, "traffic_reward_card_shown", params)
            } catch (e: Throwable) {
            }
        }
        // Together with the reset below, this logs the monthly cap once each time the state enters
        // the cap, not on every refresh while it stays capped.
        if (monthlyCap && !activity.monthlyCapLogged) {
            activity.monthlyCapLogged = true
            try {
                RewardAnalytics.log(activity, "traffic_reward_monthly_cap", emptyMap())
            } catch (e: Throwable) {
            }
        }
        if (!monthlyCap) {
            activity.monthlyCapLogged = false
        }
        val outcome = status.outcome
        // A grant carried in the status outcome is logged with the same parameters that tryClaim
        // uses for its own grants.
        if (outcome is RewardGranted) {
            val rewardType = outcome.rewardType
            val amountMb = outcome.amountMb
            // Only 10, 500 and 800 MB get their own bucket, so 1024 MB, for example, is reported
            // as other.
            val amountBucket = when (amountMb) {
                10 -> "10"
                500 -> "500"
                800 -> "800"
                else -> "other"
            }
            val params = mapOf("reward_type" to rewardType, "amount_bucket" to amountBucket)
            try {
                RewardAnalytics.log(activity, "traffic_reward_granted", params)
            } catch (e: Throwable) {
            }
        }
        // Opened through a reward notification: log it once and bring the reward card into view.
        if (activity.pendingNotificationOpen) {
            // The pending flag and reward type are cleared before they are used, so a notification
            // open is handled on just one refresh.
            activity.pendingNotificationOpen = false
            val notificationRewardType = activity.pendingNotificationRewardType
            activity.pendingNotificationRewardType = null
            if (notificationRewardType != null && !notificationRewardType.isBlank()) {
                val params = mapOf("reward_type" to notificationRewardType)
                try {
                    RewardAnalytics.log(activity, "traffic_reward_notification_open", params)
                } catch (e: Throwable) {
                }
            }
            if (!activity.isHomeVisible) {
                activity.showHome()
            }
            // Posting to homeContent runs the focus step as a later message, after showHome and
            // the render in this call have been applied.
            activity.binding.homeContent.post { activity.focusTrafficRewardCard() }
        }
    }

    /** Run claim action off the main thread, then show the result on the activity. */
    suspend fun tryClaim(activity: MainActivity, rewardRepository: TrafficRewardRepository) {
        // The claim runs on IO, and the activity is touched only after the liveness check below.
        val outcome = withContext(Dispatchers.IO) { rewardRepository.claimReward() }
        if (activity.isFinishing || activity.isDestroyed) return
        // The flag is cleared only after the liveness check, so an activity that is closing keeps
        // it set.
        activity.isClaimInProgress = false
        when (outcome) {
            is RewardGranted -> {
                val amountMb = outcome.amountMb
                val state = outcome.state
                activity.trafficRewardState = state
                activity.renderTrafficReward(state)
                TrafficRewardNotifier.update(activity, state)
                val rewardType = outcome.rewardType
                val amountBucket = when (amountMb) {
                    10 -> "10"
                    500 -> "500"
                    800 -> "800"
                    else -> "other"
                }
                val params = mapOf("reward_type" to rewardType, "amount_bucket" to amountBucket)
                try {
                    RewardAnalytics.log(activity, "traffic_reward_granted", params)
                } catch (e: Throwable) {
                }
                val root: CoordinatorLayout = activity.binding.root
                // Amounts of 1024 MB and more are shown in GB, without decimals when whole.
                val amountText = if (amountMb >= 1024) {
                    // For 2048 MB, gb is 2.0 and wholeGb is 2, so the whole-number string is used.
                    // For 1536 MB, gb is 1.5, so the fractional string is used.
                    val gb = amountMb / 1024.0
                    val wholeGb = gb.toLong()
                    if (gb == wholeGb.toDouble()) {
                        activity.getString(R.string.home_traffic_reward_gb_whole, wholeGb)
                    } else {
                        activity.getString(R.string.home_traffic_reward_gb_frac, gb)
                    }
                } else {
                    activity.getString(R.string.home_traffic_reward_mb, amountMb)
                }
                MainActivity.showSnackbar(
                    Snackbar.make(
                        root,
                        activity.getString(R.string.home_traffic_reward_claim_snackbar, amountText),
                        Snackbar.LENGTH_SHORT
                    )
                )
            }
            is RewardStateChanged -> {
                val state = outcome.state
                activity.trafficRewardState = state
                activity.renderTrafficReward(state)
                TrafficRewardNotifier.update(activity, state)
            }
            is ClaimedResult -> {
                // ClaimedResult only re-renders, and unlike the other state outcomes it leaves the
                // notifier untouched.
                val state = outcome.state
                activity.trafficRewardState = state
                activity.renderTrafficReward(state)
            }
            is ClaimFailedResult -> {
                val state = outcome.state
                activity.trafficRewardState = state
                activity.renderTrafficReward(state)
                // A failure still renders the returned state before the toast is shown.
                Toast.makeText(activity, R.string.home_traffic_reward_claim_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
