package unnamed

/**
 * The reward card's footer line, chosen by MainActivity.updateRewardPanel: a cap reached (monthly
 * or daily, with its limit in MB), one reward or a few MB left before the daily limit, or a plain
 * line (usage above the threshold, or the normal hint).
 */
sealed interface RewardFooter

/** The monthly limit (MB) is reached. */
class MonthlyCapFooter(val limit: Int) : RewardFooter

/** The daily limit (MB) is reached. */
class DailyCapFooter(val limit: Int) : RewardFooter

/** One more browse reward reaches the daily limit (MB). */
class OneMoreFooter(val limit: Int) : RewardFooter

/** Only [remaining] MB are left to earn today. */
class AlmostFooter(val remaining: Int) : RewardFooter

/** The footers without a value. */
enum class PlainFooter : RewardFooter { NORMAL, OVER_USAGE }
