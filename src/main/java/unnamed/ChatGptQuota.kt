package unnamed

/** The AI credit quota of this device, as GET /api/v1/ai/quota reports it. */
data class ChatGptQuota(
    val enabled: Boolean,
    val model: String,
    val modelLabel: String,
    val dailyCredits: Int,
    val used: Int,
    val remaining: Double,
    val balanceCap: Double,
    val tokensPerCredit: Int,
    val disabledReason: String,
    val dailyEarned: Int,
    val dailyEarnLimit: Int,
    val balance: Double,
) {
    /** Whether a message may be sent: the service is on and at least one credit is left. */
    val canAsk: Boolean get() = enabled && remaining >= 1.0
}
