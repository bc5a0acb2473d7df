/*
 * Saves DNS and site settings while holding the activity's settings mutex, so saves run one at a
 * time. With ECH on, it stores the DNS profile and restarts the proxy when the custom server
 * differs from the stored one.
 */
package unnamed

import com.renviro.app.ui.SettingsActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock

suspend fun saveDnsSettings(
        activity: SettingsActivity,
        enableECH: Boolean,
        dnsProfile: String,
        customDnsServer: String,
        siteSettings: Set<String>
    ) {
        activity.settingsMutex.withLock {
            if (enableECH) {
                val previousSettings = activity.settingsRepo.settingsFlow.first()
                val previousDnsServer = previousSettings.dohServer
                    .trim()
                    .ifEmpty { "https://doh.example/dns-query" }
                activity.settingsRepo.saveDnsProfile(dnsProfile)
                if (customDnsServer != previousDnsServer) {
                    ProxyRules.restart(activity)
                }
            }
            // Site settings are saved whether or not ECH is enabled.
            activity.settingsRepo.saveSiteSettings(siteSettings)
        }
    }
