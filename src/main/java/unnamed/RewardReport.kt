package unnamed

/** The reward card's state: experiment side, what was earned against which limits, and today's claim. */
data class RewardReport(
    /** In the treatment group and able to earn (what buildRewardState is handed as isNewUser). */
    val eligible: Boolean = false,
    val experimentVariant: String = "control",
    val installId: String = "",
    val firstEpochDay: Long = 0L,
    val totalEarned: Int = 0,
    val monthEarned: Int = 0,
    val todayEarned: Int = 0,
    val claimDay: ClaimDay = ClaimDay.NONE,
    val claimAmount: Int = 0,
    val newUserClaimed: Boolean = false,
    val day2Claimed: Boolean = false,
    val day3Claimed: Boolean = false,
    val day2Missed: Boolean = false,
    val day3Missed: Boolean = false,
    val dailyCapReached: Boolean = false,
    val monthlyCapReached: Boolean = false,
    val cardVisible: Boolean = false,
    val restricted: Boolean = false,
    val clockRolledBack: Boolean = false,
    val newUserGrantedToday: Boolean = false,
    val ledger: List<LedgerSummary> = emptyList(),
    val dailyLimit: Int = 500,
    val monthLimit: Int = 10_240,
    val experimentName: String = "traffic_reward_v1",
    /** Usage (MB) today above which the card's footer says so. */
    val usageThresholdMb: Int = 500,
    /** Whether the reward reminder notification is on. */
    val reminderEnabled: Boolean = false,
) {
    /**
     * A new user, as the card says: eligible and in the install's first days, with a return reward
     * to claim today or the new-user reward granted today.
     */
    val newUser: Boolean
        get() = eligible && (claimDay != ClaimDay.NONE || newUserGrantedToday)

    /** Browsing still earns while the device is in the treatment group and neither cap is reached. */
    val browseRewardAvailable: Boolean
        get() = experimentVariant == "treatment" && !restricted && !dailyCapReached && !monthlyCapReached
}
