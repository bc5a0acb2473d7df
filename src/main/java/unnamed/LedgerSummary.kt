package unnamed

/** One ledger row as the reward sheet lists it. */
data class LedgerSummary(
    val rewardKey: String,
    val amountMb: Int,
    val epochDay: Long,
    val createdAtMs: Long,
    val rewardType: String,
)
