package unnamed

/**
 * A VPN line row of the line picker: the line, its shown name, the last probe's result (available,
 * latency, error, the server's load percent or -1), whether a probe runs, whether it is the chosen
 * line, and whether it is marked as the fastest. The lists name some of these otherwise: reachable
 * (available), selected (isSelected).
 */
data class VpnLineItem(
    @JvmField val line: VpnLine,
    @JvmField val name: String,
    @JvmField val available: Boolean,
    @JvmField val latencyMs: Long,
    @JvmField val probing: Boolean,
    @JvmField val isSelected: Boolean,
    @JvmField val error: String?,
    @JvmField val highlighted: Boolean,
    @JvmField val loadPercent: Int,
) {
    @JvmField val url: String = line.url
    @JvmField val selected: Boolean = isSelected
    val reachable: Boolean get() = available
}
