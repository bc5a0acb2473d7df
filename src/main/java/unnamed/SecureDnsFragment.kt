/*
 * Shows DNS-over-HTTPS endpoints with reachability and latency in a RecyclerView. onViewCreated
 * wires the views, repository and adapter, then calls loadProbes. That either shows the cached
 * list from DnsResolver at once or fills the adapter with unprobed rows built from ClickSources
 * and runs loadForSecureDns on the view lifecycle scope. probeAgain forces the second path.
 * loading drives the progress bar and the options menu, and onDestroyView cancels both jobs and
 * drops the view references.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.ui.NetworkOptimizeActivity
import com.renviro.browser.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SecureDnsFragment : FragmentState() {
    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    var hintText: TextView? = null
    lateinit var dnsSource: SettingsRepository
    /** The settings the DNS switch reads and writes (the same repository as dnsSource). */
    val settingsRepo: SettingsRepository get() = dnsSource
    lateinit var adapter: RowAdapter
    var loadJob: Job? = null
    var pingJob: Job? = null
    var filterQuery: String? = null
    @JvmField var loading = false
    override val probing: Boolean get() = loading
    /**
     * Orders by latency ascending, then unreachable before reachable, then url. Unprobed rows
     * carry latency -1, so latencies 40, -1 and 12 sort as -1, 12, 40.
     */
    val sorter: Comparator<DnsEntry> = compareBy<DnsEntry>({ it.latency }, { it.reachable }, { it.url })
    var destroyed = false

    companion object {
        /** Flags the reachable entry with the lowest latency as the fastest one. */
        @JvmStatic
        fun markFastest(list: ArrayList<DnsEntry>): ArrayList<DnsEntry> {
            // Only reachable entries with a measured latency compete. If none qualify, fastestHost
            // is null and every copy gets highlighted false. On a latency tie minByOrNull keeps
            // the first entry, and the case-insensitive host match marks every entry sharing that
            // host.
            val reachable = list.filter { it.reachable && it.latency >= 0 }
            val fastest = reachable.minByOrNull { it.latency }
            val fastestHost = fastest?.host
            return list.mapTo(ArrayList<DnsEntry>()) {
                it.copy(highlighted = fastestHost != null && it.host.equals(fastestHost, ignoreCase = true))
            }
        }
    }

    override fun onViewCreated(view: View) {
        hintText = view.findViewById(R.id.text_hint)
        recyclerView = view.findViewById(R.id.recycler)
        progressBar = view.findViewById(R.id.progress)
        hintText?.setText(R.string.secure_dns_list_hint)
        dnsSource = SettingsRepository(requireContext())
        adapter = RowAdapter(AdapterCallback(this, 3))
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SecureDnsFragment.adapter
        }
        viewLifecycleOwner.lifecycleScope.launch { loadProbes(false) }
    }

    /**
     * Besides the progress bar, this refreshes the options menu only when the host activity is a
     * NetworkOptimizeActivity showing tab 1.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        progressBar?.isVisible = loading
        (activity as? NetworkOptimizeActivity)?.takeIf { it.currentTab == 1 }?.invalidateOptionsMenu()
    }

    override fun probeAgain() = loadProbes(true)

    fun loadProbes(forceRefresh: Boolean) {
        if (!isAdded) return
        // Cancels the previous load so an earlier run cannot write into the adapter after this one
        // starts.
        loadJob?.cancel(null)
        // A forced refresh skips the cache and always probes.
        val persisted = if (forceRefresh) null else DnsResolver.getCachedList()
        if (persisted != null) {
            val persistedEntries = persisted.mapTo(ArrayList<DnsEntry>()) { dns ->
                val host = dns.host
                val url = dns.url
                val reachable = dns.reachable
                val latency = dns.latency
                // Marks the row whose host matches filterQuery, ignoring case. When filterQuery is
                // null this is false.
                val current = host.equals(filterQuery, ignoreCase = true)
                val note = dns.note
                DnsEntry(host, url, reachable, latency, false, current, note)
            }
            val markedResults = markFastest(persistedEntries)
            adapter.setItems(markedResults.sortedWith(sorter))
            setLoading(false)
            return
        }
        setLoading(true)
        // Captured once so every unprobed row is compared against the same filter value.
        val query = filterQuery
        val initialEntries = ClickSources.buildFallbackUrls().map { url ->
            val host = url
            val url2 = ClickSources.buildDohUrl(host)
            val current = host.equals(query, ignoreCase = true)
            // Unprobed row: reachable false and latency -1, so it is never picked by markFastest
            // until a probe fills it in.
            DnsEntry(host, url2, false, -1L, true, current)
        }
        adapter.setItems(initialEntries)
        loadJob = viewLifecycleOwner.lifecycleScope.launch { loadForSecureDns(this@SecureDnsFragment, forceRefresh) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val view = inflater.inflate(R.layout.fragment_probe_list, container, false)
        return view
    }

    override fun onDestroyView() {
        loadJob?.cancel(null)
        pingJob?.cancel(null)
        recyclerView = null
        progressBar = null
        hintText = null
        destroyed = true
        super.onDestroyView()
    }
}
