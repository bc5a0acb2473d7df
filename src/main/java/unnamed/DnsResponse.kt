package unnamed

/** One DoH server's probe result: the server as listed, the URL asked, and how it answered. */
data class DnsResponse(
    val host: String,
    val url: String,
    val reachable: Boolean,
    val latency: Long,
    val note: String?,
)
