package unnamed

/**
 * The secure-DNS sheet's rows as shown: the row whose server host is the one in use is selected
 * (case-insensitively) and the reachable row with the lowest latency is highlighted.
 */
object DnsState {
    @JvmStatic
    fun of(selectedHost: String?, entries: List<DnsEntry>): List<DnsEntry> {
        // Rows still probing or without a measurement (-1) never count as the fastest.
        val fastest = entries.filter { it.available && !it.probing && it.latencyMs >= 0L }.minByOrNull { it.latencyMs }
        return entries.map {
            it.copy(selected = it.name.equals(selectedHost, ignoreCase = true), highlighted = it === fastest)
        }
    }
}
