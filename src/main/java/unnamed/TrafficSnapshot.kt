package unnamed

/** Traffic counters at one moment: this session's, today's and all-time bytes up and down. */
data class TrafficSnapshot(
    val sessionUp: Long,
    val sessionDown: Long,
    val todayUp: Long,
    val todayDown: Long,
    val totalUp: Long,
    val totalDown: Long,
)
