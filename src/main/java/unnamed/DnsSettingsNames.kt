package unnamed

/**
 * The names the DNS savers (DnsSettingsSaver, saveDnsSettings) use for the settings: the secure-DNS
 * server is SiteSettings.dohUrl, the domain list the screen shows is SiteSettings.blockedDomains.
 */
val SettingsRepository.settingsFlow get() = settings

val SiteSettings.dnsUrl: String get() = dohUrl

val SiteSettings.dohServer: String get() = dohUrl

/** Saves the secure-DNS server address (trimmed). */
suspend fun SettingsRepository.setDnsServer(url: String) = update { it.copy(dohUrl = url.trim()) }

/** The DNS profile is the server address it names. */
suspend fun SettingsRepository.saveDnsProfile(profile: String) = setDnsServer(profile)

/** Saves the screen's domain list. */
suspend fun SettingsRepository.setBootstrapHosts(hosts: Set<Any?>) =
    update { it.copy(blockedDomains = hosts.mapNotNull { h -> h?.toString() }.toSet()) }

suspend fun SettingsRepository.saveSiteSettings(domains: Set<String>) = setBootstrapHosts(domains)
