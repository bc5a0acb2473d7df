package unnamed

/** A VPN line's probe result: reachable, latency (-1 when not measured), the load 0..100 or -1. */
data class SourceResult(
    val url: String,
    val reachable: Boolean,
    val latencyMs: Long,
    val detail: String? = null,
    val load: Int = -1,
    val code: Int = -1,
) {
    /** The probed line's id (its URL). */
    val id: String get() = url
}
