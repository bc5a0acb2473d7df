package unnamed

import android.widget.Toast
import com.renviro.app.MainActivity
import com.renviro.browser.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The reward card's claim button (MainActivityClickListener 5): claims the day's return reward,
 * then, on the main thread, frees the button, says what came of it and shows the new card state.
 */
class RewardClaimTask(
    private val activity: MainActivity,
    private val repository: TrafficRewardRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val outcome = repository.claimAction()
        withContext(Dispatchers.Main) {
            activity.rewardClaimPending = false
            activity.binding.rewardBanner.claimButton.isEnabled = true
            when (outcome) {
                is RewardGranted -> Toast.makeText(
                    activity,
                    activity.getString(R.string.home_traffic_reward_claim_snackbar, activity.getString(R.string.home_traffic_reward_mb, outcome.amountMb)),
                    Toast.LENGTH_SHORT
                ).show()
                is ClaimFailedResult -> Toast.makeText(activity, R.string.home_traffic_reward_claim_failed, Toast.LENGTH_SHORT).show()
            }
            outcome.state?.let { activity.updateRewardPanel(it) }
        }
    }
}
