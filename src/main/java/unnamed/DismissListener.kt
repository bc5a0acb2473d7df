package unnamed

import android.content.DialogInterface

/** Kind 1: the secure-DNS sheet was closed; its running probe stops. */
class DismissListener(private val target: Any?, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        (target as DnsProbeState).job?.cancel()
    }
}
