package unnamed

/** The return reward the reward card offers today: none, day 2 (800 MB) or day 3 (500 MB). */
enum class ClaimDay { NONE, DAY_2, DAY_3 }
