package unnamed

/**
 * A secure-DNS server row of the DNS lists and sheet: its name and DoH url, the last probe's result
 * (available, latency, error), whether a probe runs, whether it is the chosen server, and whether
 * it is marked as the fastest. The lists name some of these otherwise: host (name), latency,
 * reachable (available), fastest (highlighted).
 */
data class DnsEntry(
    @JvmField val name: String,
    @JvmField val url: String,
    @JvmField val available: Boolean,
    @JvmField val latencyMs: Long,
    @JvmField val probing: Boolean,
    @JvmField val selected: Boolean,
    @JvmField val error: String? = null,
    @JvmField val highlighted: Boolean = false,
) {
    val fastest: Boolean get() = highlighted
    val host: String get() = name
    val latency: Long get() = latencyMs
    val reachable: Boolean get() = available
}
