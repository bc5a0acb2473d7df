package unnamed

/** The VPN-line list's names for classes that stand under other names in the program. */
typealias SettingsRepository2 = SettingsRepository
typealias SearchResultAdapter2 = RowAdapter
typealias LineLabels = VpnLineLabel
typealias ProbeEntry = VpnLine
