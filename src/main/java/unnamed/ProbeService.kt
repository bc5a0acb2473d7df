package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * The VPN-line probe as a service on [scope]: its probe client measures lines with the program's
 * line prober (MusicUrlResolver: the `/_front/load` endpoint, 60 s cache unless forced).
 */
class ProbeService(private val scope: CoroutineScope) {
    fun probeClient(): ProbeService = this

    /** Measures [lines] (VpnLine) in the background; [force] skips the cached results. */
    fun probeAll(lines: Collection<*>, force: Boolean): Deferred<List<SourceResult>> =
        scope.async { MusicUrlResolver.fetchMusicUrls(lines.map { it as VpnLine }, force).sources }
}
