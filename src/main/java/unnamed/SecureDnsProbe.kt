/*
 * Fills a secure DNS server list in a dialog, either from a cached result list or from rows for
 * unprobed fallback servers followed by a full probe. The selected host comes from the
 * controller's stored URL, and each row records whether its host matches it, ignoring case.
 * Stored-URL reads and probing run on the IO dispatcher, while list and hint updates happen in the
 * calling context. The finally block clears the loading state on every exit, including the cached
 * return and exceptions.
 */
package unnamed

import android.app.Dialog
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.google.android.material.button.MaterialButton
import com.renviro.app.MainActivity
import com.renviro.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 有缓存时直接展示缓存结果；否则先列出全部服务器，再在后台探测，
 * 仅当界面仍处于前台且对话框仍显示时刷新列表。
 */
class SecureDnsProbe(
    private val skipCache: Boolean,
    private val dnsPrefs: RowAdapter,
    private val dnsController: DnsProbeState,
    private val hintView: TextView,
    private val dialog: Dialog,
    private val progressBar: ProgressBar,
    private val probeButton: MaterialButton
) {
    suspend fun probe()
    {
        try
        {
            val selectedUrl = withContext(Dispatchers.IO) {
                dnsController.readSelectedUrl()
            }
            var selectedHost = ClickSources.extractHost(selectedUrl)
            // If no host can be extracted from the stored URL, the host of a fixed DoH address is
            // used instead.
            if (selectedHost == null)
            {
                selectedHost = ClickSources.extractHost("https://doh.example/dns-query")
            }

            // With skipCache set, or when nothing is cached, the code falls through to a fresh
            // probe.
            val cachedUrls = if (skipCache) null else DnsResolver.getCachedList()
            if (cachedUrls != null)
            {
                val cachedEntries = DnsProbeState.buildEntries(selectedHost, cachedUrls)
                dnsPrefs.setItems(DnsState.of(selectedHost, cachedEntries))
                hintView.setText(R.string.secure_dns_quick_hint_cached)
                return
            }

            DnsProbeState.setLoading(progressBar, probeButton, isLoading = true)
            hintView.setText(R.string.secure_dns_status_probing)
            val fallbackUrls = ClickSources.buildFallbackUrls()
            // Every fallback row gets the same fixed flags and -1L; only the last argument varies,
            // and it is true for the selected host.
            val fallbackEntries = fallbackUrls.map { url ->
                DnsEntry(
                    url,
                    ClickSources.buildDohUrl(url),
                    false,
                    -1L,
                    true,
                    url.equals(selectedHost, ignoreCase = true)
                )
            }
            // Showing these rows first keeps the list filled while queryAll runs.
            dnsPrefs.setItems(DnsState.of(selectedHost, fallbackEntries))
            val result = withContext(Dispatchers.IO) {
                DnsResolver.queryAll(skipCache)
            }
            val activity = dnsController.activity as MainActivity
            // The probe can outlast the screen, so results are dropped if the activity is below
            // STARTED or the dialog has closed.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && dialog.isShowing)
            {
                dnsPrefs.setItems(DnsState.of(selectedHost, DnsProbeState.buildEntries(selectedHost, result.results as List<DnsResponse>)))
                // The hint reports whether queryAll answered from its cache.
                hintView.setText(
                    if (result.fromCache) R.string.secure_dns_quick_hint_cached
                    else R.string.secure_dns_quick_hint)
            }
        }
        finally
        {
            DnsProbeState.setLoading(progressBar, probeButton, isLoading = false)
        }
    }
}
