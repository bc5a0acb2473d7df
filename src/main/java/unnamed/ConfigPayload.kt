package unnamed

/**
 * One answer of `GET /api/v1/config`: the official sites (and their raw JSON, cached as is), the
 * config version, the age gate's exit URL and ad interval, and, when the answer names them, page
 * inject scripts, page block rules and VPN lines (null when absent).
 */
class ConfigPayload(
    @JvmField val sites: List<SiteEntry>,
    @JvmField val version: Long,
    @JvmField val rawSitesJson: String,
    @JvmField val exitUrl: String,
    @JvmField val adIntervalSec: Int,
    @JvmField val injectScripts: List<String>?,
    @JvmField val blockRules: String?,
    @JvmField val vpnLines: List<VpnLine>?,
)
