package unnamed

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * A row tapped in a probe list, by kind: 3 a DoH server in SecureDnsFragment (switch to it),
 * 9 a VPN line in ProbeListFragment (switch to it); 5 the translation language chosen in
 * SettingsActivity (shown there). A row that did not answer the probe is switched
 * to with the "not reachable" note.
 */
class AdapterCallback(private val owner: Any, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(row: Any?) {
        when (kind) {
            3 -> {
                val fragment = owner as SecureDnsFragment
                val entry = row as DnsEntry
                fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.applySecureDns(entry.url, entry.name, !entry.available) }
            }
            // The translation language picked in settings (SettingsClickListener's chooser).
            5 -> (owner as com.renviro.app.ui.SettingsActivity).showTargetLanguage(row as String?)
            else -> {
                val fragment = owner as ProbeListFragment
                val item = row as VpnLineItem
                fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.applyVpnLine(item.url, !item.available) }
            }
        }
    }
}
