package unnamed

import android.content.Context
import android.net.Uri

/** A VPN line's name as shown: its own name, or the host of its URL when the name is blank. */
object VpnLineLabel {
    @JvmStatic
    fun displayName(context: Context, line: VpnLine): String {
        if (line.name.isNotBlank()) return line.name.trim()
        return Uri.parse(line.url.trim()).host ?: line.url
    }
}
