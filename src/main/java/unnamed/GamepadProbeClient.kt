package unnamed

/** The VPN-line prober as the lines list calls it: MusicUrlResolver measures, results keyed by line id (URL). */
object GamepadProbeClient {
    class SourceResult(@JvmField val items: List<unnamed.SourceResult>)

    suspend fun probeSources(lines: List<VpnLine>, force: Boolean): SourceResult =
        SourceResult(MusicUrlResolver.fetchMusicUrls(lines, force).sources)
}
