package unnamed

import com.renviro.app.MainActivity

/**
 * The home VPN card's latency: the VPN line prober's fresh results (MusicUrlResolver keeps them
 * 60 s), and a probe of the listed lines plus the chosen one, after which the card is drawn again.
 */
object LatencyProbeCache {
    @JvmStatic
    fun results(): List<SourceResult>? = MusicUrlResolver.getFreshCache()

    suspend fun probe(activity: MainActivity, lineId: String) {
        val lines = RemoteConfigCache.getVpnLines(activity).toMutableList()
        // The chosen line is probed too when no listed line shares its host.
        if (lineId.isNotBlank() && lines.none { RemoteConfigCache.isSameHost(it.url, lineId) }) {
            lines.add(VpnLine("", lineId))
        }
        MusicUrlResolver.fetchMusicUrls(lines, false)
        // Drawn again only when the chosen line has a result now; otherwise the card would start
        // the next probe at once.
        if (!activity.isFinishing && results()?.any { RemoteConfigCache.isSameHost(it.url, lineId) } == true) {
            activity.updateVpnStats()
        }
    }
}
