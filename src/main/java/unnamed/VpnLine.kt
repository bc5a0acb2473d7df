package unnamed

/** A VPN line from the remote config: its display name (may be blank) and its https base URL. */
data class VpnLine(@JvmField val name: String, @JvmField val url: String) {
    /** A line is known by its URL. */
    val id: String get() = url
}
