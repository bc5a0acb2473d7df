package unnamed

/** What a claim or browse reward came to, with the card state after it. */
abstract class RewardOutcome {
    abstract val state: RewardReport?
}

/** A reward was granted. */
class RewardGranted(val rewardType: String, val amountMb: Int, override val state: RewardReport) : RewardOutcome()

/** The reward's key is in the ledger already. */
class AlreadyClaimed(val rewardType: String, override val state: RewardReport) : RewardOutcome()

/** A cap left nothing to grant. */
class CapReached(val reason: RewardCapReason, override val state: RewardReport) : RewardOutcome()

/** Nothing granted; the state to show changed. */
class RewardStateChanged(override val state: RewardReport) : RewardOutcome()

/** The claim was looked at and gave nothing, for [capType]. */
class ClaimedResult(val capType: CapType, override val state: RewardReport) : RewardOutcome()

/** The claim could not run, for [capType]. */
class ClaimFailedResult(val capType: CapType, override val state: RewardReport? = null) : RewardOutcome()
