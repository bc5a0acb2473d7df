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

class ProbeListFragment : FragmentState() {

 private var recyclerView: RecyclerView? = null
 private var progressBar: ProgressBar? = null
 private var hintView: TextView? = null
 internal lateinit var lineHelper: SettingsRepository2
 internal lateinit var adapter: SearchResultAdapter2
 private var loadJob: Job? = null
 private var refreshJob: Job? = null
 var loading: Boolean = false
  /**
   * Each change also toggles the progress bar and, when the activity is on tab 0, rebuilds its
   * options menu.
   */
  set(value) {
   field = value
   progressBar?.isVisible = value
   (activity as? NetworkOptimizeActivity)?.let { if (it.currentTab == 0) it.invalidateOptionsMenu() }
  }
 internal var baseUrl: String = "https://probe.example/"
 private val lineStore: DownloadTaskStore = DownloadTaskStore()
 /**
  * Sorts by ascending latency, then unreachable before reachable, then URL. Rows without a result
  * carry -1, so they sort ahead of measured ones.
  */
 private val comparator: Comparator<VpnLineItem> = Comparator { a, b ->
  compareValuesBy(a, b, { it.latencyMs }, { it.reachable }, { it.url })
 }

 override fun onViewCreated(view: View) {
  hintView = view.findViewById(R.id.text_hint)
  recyclerView = view.findViewById(R.id.recycler)
  progressBar = view.findViewById(R.id.progress)
  hintView?.setText(R.string.vpn_line_list_hint)

  lineHelper = SettingsRepository2(requireContext())
  adapter = SearchResultAdapter2(AdapterCallback(this, 9), 0.toByte())
  recyclerView?.run {
   layoutManager = LinearLayoutManager(requireContext())
   adapter = this@ProbeListFragment.adapter
  }

  viewLifecycleOwner.lifecycleScope.launch {
   refresh(force = false)
  }
 }

 override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View =
  inflater.inflate(R.layout.fragment_probe_list, container, false)

 override fun onDestroyView() {
  // Cancelled so a probe that finishes late never touches the adapter after the views are cleared.
  loadJob?.cancel()
  refreshJob?.cancel()
  recyclerView = null
  progressBar = null
  hintView = null
  super.onDestroyView()
 }

 /** 有覆盖全部线路的缓存结果时直接渲染；否则先显示探测中占位，再在后台探测。 */
 fun refresh(force: Boolean) {
  if (!isAdded) return
  // Cancelled first so an older probe cannot overwrite the list this call builds.
  loadJob?.cancel()
  val list = buildLineList()
  val cached = if (force) null else MusicUrlResolver.getFreshCache()
  // The cache is used only when it covers every line. One missing URL forces a full probe, and
  // force skips the cache entirely.
  if (cached != null && cached.map { it.url }.containsAll(list.map { it.url })) {
   val byUrl = cached.associateBy { it.url }
   adapter.setItems(sortLines(markSelected(list.map { createItem(it, byUrl[it.url], false) })))
   loading = false
   return
  }
  loading = true
  adapter.setItems(list.map { createItem(it, null, true) })

  loadJob = viewLifecycleOwner.lifecycleScope.launch {
   val rows = MusicUrlResolver.probe(list, force)
   val byUrl = rows.associateBy { it.url }
   adapter.setItems(sortLines(markSelected(list.map { createItem(it, byUrl[it.url], false) })))
   loading = false
  }
 }

 internal fun createItem(
  br: VpnLine,
  m: SourceResult?,
  isProbing: Boolean,
 ): VpnLineItem {
  return VpnLineItem(
   br,
   LineLabels.displayName(requireContext(), br),
   (m != null && m.reachable),
   (m?.latencyMs ?: -1L),
   isProbing,
   RemoteConfigCache.isSameHost(br.url, baseUrl),
   m?.detail,
   false,
   (m?.load ?: -1),
  )
 }

 internal fun buildLineList(): MutableList<VpnLine> {
  val list = RemoteConfigCache.getVpnLines(requireContext()).toMutableList()

  // baseUrl is added as a saved line only when no listed line shares its host.
  if (list.any { RemoteConfigCache.isSameHost(it.url, baseUrl) }) {
   return list
  }

  val name = requireContext()
   .resources
   .getString(R.string.settings_vpn_line_saved)

  list.add(VpnLine(name, baseUrl))

  return list
 }

 internal fun sortLines(rows: List<VpnLineItem>): List<VpnLineItem> {
  // Rows on the current host stay on top in their original order, and only the rest are sorted.
  val serverRows = rows.filter { RemoteConfigCache.isSameHost(it.url, baseUrl) }

  val others = rows.filterNot { RemoteConfigCache.isSameHost(it.url, baseUrl) }

  return serverRows + others.sortedWith(comparator)
 }

 fun markSelected(order: List<VpnLineItem>): List<VpnLineItem> {
  // The lowest non-negative latency among reachable rows wins. If no row is reachable, nothing is
  // selected.
  val selectedUrl = order
   .filter { it.reachable && it.latencyMs >= 0L }
   .minByOrNull { it.latencyMs }?.url

  return order.map {
   // Matching is by host, so every row sharing the winner's host gets checked.
   val needChecked =
    selectedUrl != null &&
     RemoteConfigCache.isSameHost(it.url, selectedUrl)

   it.copy(isSelected = needChecked)
  }
 }
}
