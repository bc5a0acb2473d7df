package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renviro.app.ui.NetworkOptimizeActivity
import com.renviro.browser.R

class SecureDnsFragment : FragmentState() {
    var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    var hintText: TextView? = null
    lateinit var dnsSource: SettingsRepository
    /** The settings the DNS switch reads and writes (the same repository as dnsSource). */
    val settingsRepo: SettingsRepository get() = dnsSource
    lateinit var adapter: RowAdapter
    var loadJob: Job2? = null
    var pingJob: Job2? = null
    var filterQuery: String? = null
    var loading = false
    val sorter: Comparator<DnsEntry> = Comparator2(Comparator2(KeySelector(28), 3), 4)

    companion object {
        /** Flags the reachable entry with the lowest latency as the fastest one. */
        @JvmStatic
        fun markFastest(list: ArrayList<DnsEntry>): ArrayList<DnsEntry> {
            // Negative latencies, such as the -1 of placeholder rows, are excluded. With latencies
            // 40, 25 and -1, only the 25 entry is flagged. With nothing reachable, nothing is
            // flagged.
            val reachable = list.filter { it.reachable && it.latency >= 0 }
            val fastest = reachable.minByOrNull { it.latency }
            val fastestHost = fastest?.host
            return list.mapTo(ArrayList<DnsEntry>()) {
                // Hosts match case-insensitively, so every entry sharing the fastest host is
                // flagged.
                it.copy(fastest = fastestHost != null && it.host.equals(fastestHost, ignoreCase = true))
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
        launch(ShelfFactory.scopeOf(viewLifecycleOwner), null, null, ViewTask(this, null, 12), 3)
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        progressBar?.isVisible = loading
        (host?.activity as? NetworkOptimizeActivity)?.takeIf { it.menuMode == 1 }?.invalidateOptionsMenu()
    }

    fun loadProbes(forceRefresh: Boolean) {
        if (!isAdded) return
        // An earlier load is cancelled first so it does not keep running alongside this one.
        loadJob?.cancel(null)
        val persisted = if (forceRefresh) null else DnsResolver.getCachedList()
        if (persisted != null) {
            val persistedEntries = persisted.mapTo(ArrayList<DnsEntry>()) { dns ->
                val host = dns.host
                val url = dns.url
                val reachable = dns.reachable
                val latency = dns.latency
                val current = host.equals(filterQuery, ignoreCase = true)
                val note = dns.note
                // Cached rows start unflagged and take current from filterQuery. markFastest then
                // sets the fastest flag afresh.
                DnsEntry(host, url, reachable, latency, false, current, note)
            }
            val markedResults = markFastest(persistedEntries)
            adapter.setItems(markedResults.sortedWith(sorter))
            setLoading(false)
            return
        }
        setLoading(true)
        val query = filterQuery
        val initialEntries = ClickSources.buildFallbackUrls().map { url ->
            val host = url
            val url2 = ClickSources.buildDohUrl(host)
            val current = host.equals(query, ignoreCase = true)
            // These placeholder rows are unreachable with latency -1 and are shown while the
            // launched load runs.
            DnsEntry(host, url2, false, -1L, true, current)
        }
        adapter.setItems(initialEntries)
        loadJob = launch(ShelfFactory.scopeOf(viewLifecycleOwner), null, null, ResourceLoadCoroutine(this, forceRefresh, null, 2), 3)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val view = inflater.inflate(R.layout.fragment_probe_list, container, false)
        return view
    }

    override fun onDestroyView() {
        // Jobs are cancelled and views released because the view hierarchy is gone, while the
        // fragment itself may outlive it.
        loadJob?.cancel(null)
        pingJob?.cancel(null)
        recyclerView = null
        progressBar = null
        hintText = null
        destroyed = true
    }
}
