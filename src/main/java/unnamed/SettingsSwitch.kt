package unnamed

import android.content.Context
import com.renviro.browser.R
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

/**
 * Makes [host] the secure-DNS server and turns secure DNS on, then restarts the ECH daemon so it
 * resolves through the new server (as the DNS settings' save does); false when that was so already.
 */
internal suspend fun SecureDnsFragment.switchSecureDns(host: String): Boolean {
    val current = settingsRepo.settings.first()
    if (current.dohEnabled && current.dohUrl.trim() == host) return false
    settingsRepo.update { it.copy(dohEnabled = true, dohUrl = host) }
    ProxyRules.restart(settingsRepo.context)
    return true
}

/** The VPN-line list's settings (the repository it builds in onViewCreated). */
internal val ProbeListFragment.settingsRepo: SettingsRepository get() = lineHelper

/** Makes [url] the VPN line; false when that line was chosen already. */
internal suspend fun ProbeListFragment.switchVpnLine(url: String): Boolean {
    val current = settingsRepo.settings.first()
    if (RemoteConfigCache.isSameHost(current.vpnLineId, url)) return false
    settingsRepo.update { it.copy(vpnLineId = url) }
    return true
}

/** A VPN line's name as the list shows it; a line not in the list is the saved one. */
internal fun ProbeListFragment.describe(context: Context, line: VpnLine?): String =
    if (line != null) VpnLineLabel.displayName(context, line) else context.getString(R.string.settings_vpn_line_saved)
