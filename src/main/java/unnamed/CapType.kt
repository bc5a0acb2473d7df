package unnamed

/** Why a claim or browse reward gave nothing, or what stopped it. */
enum class CapType {
    FEATURE_OFF,
    CONTROL_GROUP,
    CLOCK_ROLLBACK,
    NOTHING_TO_CLAIM,
    EXPIRED,
    NOT_CLAIM_DAY,
    COOLDOWN,
    DAILY_CAP,
    MONTHLY_CAP,
}
