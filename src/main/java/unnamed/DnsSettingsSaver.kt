/*
 * Saves a pending DNS server and bootstrap hosts under the activity's save mutex. It reads the
 * stored DNS URL before writing, so the decision to restart ProxyRules rests on the value from
 * before this save.
 */
package unnamed

import com.renviro.app.ui.SettingsActivity
import kotlinx.coroutines.flow.first

class DnsSettingsSaver(
    private val activity: SettingsActivity,
    private val pendingDns: String,
    private val bootstrapHosts: Set<Any?>,
    private val fallbackDns: String,
) {
    suspend operator fun invoke() {
        val arg = activity.saveMutex
        arg.lock()
        try {
            val dnsSource = activity.settingsRepo.settingsFlow.first() as SiteSettings
            // A blank or whitespace-only stored URL is treated as the built-in default.
            val previousDns = if (dnsSource.dnsUrl.trim().isEmpty()) {
                "https://dns.example/dns-query"
            } else {
                dnsSource.dnsUrl.trim()
            }
            activity.settingsRepo.setDnsServer(pendingDns)
            activity.settingsRepo.setBootstrapHosts(bootstrapHosts)
            // Equal strings skip the restart, and the comparison uses fallbackDns, not pendingDns.
            if (fallbackDns != previousDns) {
                ProxyRules.restart(activity)
            }
        } finally {
            // Runs even when a repository call throws, so a failed save does not leave the mutex
            // locked.
            arg.unlock(null)
        }
    }
}
