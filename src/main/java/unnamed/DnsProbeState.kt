package unnamed

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.renviro.app.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The secure-DNS sheet's state: the activity, its settings, what runs once the sheet switched the
 * server ([onChange]) and the probe that is running.
 */
class DnsProbeState {
    @JvmField var onChange: Any? = null
    @JvmField var activity: Any? = null
    @JvmField var settings: SettingsRepository? = null
    @JvmField var job: Job? = null

    /** The DoH server in use, as saved in the settings. */
    suspend fun readSelectedUrl(): String = settings!!.settings.first().dohUrl

    companion object {
        /**
         * Measures the DoH servers into the sheet's list (SecureDnsProbe); [skipCache] measures
         * again even when fresh results are cached. A probe still running is cancelled first.
         */
        @JvmStatic
        fun probe(
            state: DnsProbeState,
            adapter: RowAdapter,
            hint: TextView,
            sheet: Dialog,
            progress: ProgressBar,
            probeButton: MaterialButton,
            skipCache: Boolean,
        ) {
            state.job?.cancel()
            state.job = (state.activity as MainActivity).lifecycleScope.launch {
                SecureDnsProbe(skipCache, adapter, state, hint, sheet, progress, probeButton).probe()
            }
        }

        /** While measuring, the progress shows and the probe button is off. */
        @JvmStatic
        fun setLoading(progressBar: ProgressBar, probeButton: MaterialButton, isLoading: Boolean) {
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            probeButton.isEnabled = !isLoading
        }

        /** The sheet's rows for cached probe results; the server in use is marked selected. */
        @JvmStatic
        fun buildEntries(selectedHost: String?, results: List<DnsResponse>): List<DnsEntry> =
            results.map {
                DnsEntry(it.host, it.url, it.reachable, it.latency, false, it.host.equals(selectedHost, ignoreCase = true), it.note)
            }
    }
}
