package unnamed

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlin.coroutines.CoroutineContext

/** A settings switch (secure DNS, VPN line) runs to its end even when the screen that asked goes away. */
internal val SettingsSwitchContext: CoroutineContext = NonCancellable

/** The secure-DNS (DoH) server the settings name, as the DNS list compares it. */
internal val SiteSettings.host: String get() = dohUrl

/** The VPN line the settings name (its https address), as the line list compares it. */
internal val SiteSettings.vpnUrl: String get() = vpnLineId

/** A VPN line's address, as the line list matches it against the chosen one. */
internal val VpnLine.host: String get() = url

/** Makes [host] the secure-DNS server and turns secure DNS on; false when that was so already. */
internal suspend fun SecureDnsFragment.switchSecureDns(host: String): Boolean {
    val current = settingsRepo.settings.first()
    if (current.dohEnabled && current.dohUrl.trim() == host) return false
    settingsRepo.update { it.copy(dohEnabled = true, dohUrl = host) }
    return true
}
