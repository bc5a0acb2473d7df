package unnamed

/** The cap that cut a grant to nothing. */
enum class RewardCapReason { DAILY_CAP, MONTHLY_CAP }
