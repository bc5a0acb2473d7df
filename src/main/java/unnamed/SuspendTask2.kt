package unnamed

import com.renviro.app.ui.SettingsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Settings' suspend blocks. Kind 17: the secure-DNS save button (SettingsClickListener 1) saves the
 * server and the domain list through DnsSettingsSaver, then enables the button again and shows the
 * DNS in use.
 */
class SuspendTask2(
    private val activity: SettingsActivity,
    private val pendingDns: String,
    private val bootstrapHosts: Set<Any?>,
    private val fallbackDns: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            DnsSettingsSaver(activity, pendingDns, bootstrapHosts, fallbackDns).invoke()
            activity.syncState()
            activity.refreshStatus()
        } finally {
            activity.binding.saveDnsButton.isEnabled = true
        }
    }
}
