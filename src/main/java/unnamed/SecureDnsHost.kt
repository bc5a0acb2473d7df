package unnamed

// The secure-DNS sheet under the names NovelSuspendTask's server pick (task 12) uses: the sheet
// (a Dialog), a server row (DnsEntry) and the sheet's state (DnsProbeState), whose onChange runs
// once the server has been switched.
typealias SecureDnsDialog = android.app.Dialog
typealias SecureDnsProvider = DnsEntry
typealias SecureDnsHost = DnsProbeState

val DnsProbeState.onSwitched: Any? get() = onChange
