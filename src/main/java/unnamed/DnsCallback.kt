package unnamed

import android.app.Dialog
import androidx.lifecycle.lifecycleScope
import com.renviro.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A tap on a server row of the secure-DNS sheet (kind 27): switches to that server (NovelSuspendTask
 * case 12: saved, a toast, the sheet's onChange, the sheet closed).
 */
class DnsCallback(private val state: DnsProbeState, private val sheet: Dialog, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(entry: Any?) {
        val activity = state.activity as MainActivity
        @Suppress("UNCHECKED_CAST")
        activity.lifecycleScope.launch(block = NovelSuspendTask(state, sheet, entry, null, 12) as suspend CoroutineScope.() -> Unit)
    }
}
