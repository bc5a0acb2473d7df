package unnamed

import android.content.Context
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.renviro.app.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/*
 * The names RewardUiLambda calls, joined to the ones MainActivity and TrafficRewardRepository
 * have: the card state is MainActivity.layoutConfig, drawn by updateRewardPanel; the claim is
 * claimAction; the notification-open flags are the ones handleRewardIntent sets.
 */

/** The card state loaded at start, and the reward that loading granted (the new-user one), if any. */
class RewardStatus(val state: RewardReport, val outcome: RewardOutcome?)

/**
 * The card's state for this install. A device in the treatment group counts as a new user for its
 * first three days (install day, day 2, day 3); on the install day it is granted the new-user
 * reward (there is no claim row on that day). The control group and a switched-off reward get
 * nothing.
 */
suspend fun TrafficRewardRepository.loadStatus(): RewardStatus = rewardMutex.withLock {
    if (!isFeatureEnabled()) return@withLock RewardStatus(defaultReport(), null)
    val profile = loadOrCreateProfile()
    val newUser = userCheck(profile.installId) && clock.epochDay() - profile.firstEpochDay in 0L..2L
    val granted = if (newUser && clock.epochDay() == profile.firstEpochDay) grantNewUserReward(profile) else null
    RewardStatus(granted?.state ?: buildRewardState(profile, newUser), granted)
}

suspend fun TrafficRewardRepository.claimReward(): RewardOutcome = claimAction()

val RewardReport.isNewUser: Boolean get() = newUser

/** Reward events go to the app's analytics. */
object RewardAnalytics {
    fun log(context: Context, name: String, params: Map<String, Any?>) =
        AnalyticsManager2.trackEvent(context, name, params)
}

/** Keeps the reminder's daily check in step with the card while the reminder is on. */
object TrafficRewardNotifier {
    fun update(context: Context, state: RewardReport) {
        if (state.reminderEnabled) TrafficReminder.schedule(context, state)
    }
}

var MainActivity.trafficRewardState: RewardReport?
    get() = layoutConfig
    set(value) { if (value != null) layoutConfig = value }

fun MainActivity.renderTrafficReward(state: RewardReport?) {
    if (state != null) updateRewardPanel(state)
}

var MainActivity.isClaimInProgress: Boolean
    get() = rewardClaimPending
    set(value) { rewardClaimPending = value }

var MainActivity.pendingNotificationOpen: Boolean
    get() = rewardFocus
    set(value) { rewardFocus = value }

var MainActivity.pendingNotificationRewardType: String?
    get() = pendingUrl2
    set(value) { pendingUrl2 = value }

val MainActivity.isHomeVisible: Boolean get() = homeShowing

fun MainActivity.showHome() = showHomePage()

val MainBinding.homeContent get() = homeBrowseContent

/** Scrolls the home page to the reward card and gives it focus. */
fun MainActivity.focusTrafficRewardCard() {
    val card = binding.rewardBanner.root
    binding.homeBrowseContent.smoothScrollTo(0, card.top)
    card.requestFocus()
}

/** Shows a snackbar of the home page. */
fun MainActivity.Companion.showSnackbar(snackbar: Snackbar) = snackbar.show()

/**
 * A page of another domain than the last one was committed: it may earn the browse reward (its
 * cooldown and caps as checkTrafficRewardEligibility rules), and the card shows the new totals.
 */
fun MainActivity.collectBrowseReward(url: String) {
    val host = Uri.parse(url).host ?: return
    if (host == lastBrowsedHost) return
    lastBrowsedHost = host
    val repository = rewardRepository ?: return
    lifecycleScope.launch {
        val outcome = withContext(Dispatchers.IO) { repository.checkTrafficRewardEligibility() }
        if (isFinishing || isDestroyed) return@launch
        outcome.state?.let { trafficRewardState = it; renderTrafficReward(it) }
    }
}

/** The context ResolveCoroutine runs the reward repository's work on. */
val IoDispatcher = Dispatchers.IO

/** ResolveCoroutine 0: the card's claim. */
class TrafficRewardClaimAction(private val repository: TrafficRewardRepository, private val continuation: Any?) {
    suspend fun invoke(): RewardOutcome = repository.claimReward()
}

/** ResolveCoroutine's other kind: the card's status load. */
class SuspendInit(private val repository: TrafficRewardRepository, private val continuation: Any?) {
    suspend fun invoke(): RewardStatus = repository.loadStatus()
}
