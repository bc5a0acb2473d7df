package com.renviro.app

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.renviro.browser.R
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ActivityLauncher
import unnamed.AdblockStatsHolder
import unnamed.AlmostFooter
import unnamed.AnalyticsSafe
import unnamed.AnalyticsState
import unnamed.AppGraph
import unnamed.BaseActivity
import unnamed.BottomSheet
import unnamed.BrowserSession
import unnamed.ClaimDay
import unnamed.ClaimFormatter
import unnamed.DailyCapFooter
import unnamed.DataRepository
import unnamed.ExternalUrlHandler
import unnamed.FontSettings
import unnamed.LatencyProbeCache
import unnamed.LatencyText
import unnamed.MainBinding
import unnamed.MonthlyCapFooter
import unnamed.OneMoreFooter
import unnamed.PageTab
import unnamed.PlainFooter
import unnamed.QuickPanel
import unnamed.RewardFooter
import unnamed.RewardReport
import unnamed.SearchEngineUi
import unnamed.SettingsRepository2
import unnamed.ShelfAdapter
import unnamed.ShelfUpdater
import unnamed.SiteSettings
import unnamed.TabSnapshot
import unnamed.TrafficFormatter
import unnamed.TrafficRewardRepository
import unnamed.TrafficStats
import unnamed.TrafficWatcher
import unnamed.VpnLine
import unnamed.VpnLineLabel
import unnamed.VpnLineStore

// This file shows one part of the MainActivity class: the home screen, tab display,
// search engine icons, traffic and reward panels. Members it uses that other parts declare:
//   fun applyFullscreenFlag(MainActivity, Int)
//   fun updateChromeVisibility()
//   fun attachTabViews(WebView)
//   fun refreshUi()
//   fun updateRewardBanner()
//   fun updateTranslationState()
//   fun getCurrentWebView(): WebView
//   fun flushPendingSession()
//   fun showRewardBanner()
//   fun getOrCreateWebView(PageTab, Boolean): WebView
//   fun updatePullToRefresh()
//   fun updateTabCount()
//   fun refreshUrlDisplay()
class MainActivity : BaseActivity() {

    var recentItemsPosted = false

    lateinit var binding: MainBinding

    lateinit var trafficRewardRepo: TrafficRewardRepository
    lateinit var bottomSheet: BottomSheet
    lateinit var dataRepo: DataRepository
    lateinit var session: BrowserSession
    lateinit var settingsRepo: SettingsRepository2
    var fullscreen = false
    var editingUrl = false
    var sessionActive = false
    var vpnLatencyJob: Job? = null
    var trafficWatcher: TrafficWatcher? = null
    var claimingReward = false
    var quickPanel: QuickPanel? = null
    var dailyCapNoticeShown = false
    var shelfAdapter: ShelfAdapter? = null
    var tabsRestored = false
    var fontSettings: FontSettings? = null

    var inputBlocked = false
    var pendingJob: Job? = null
    var siteSettings = SiteSettings()
    val pendingTabIds = LinkedHashSet<String>()

    // Access-ordered: the most recently used WebView comes last.
    val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)
    var homeShowing = true
    val mainHandler = Handler(Looper.getMainLooper())
    val hideBannerTask = Runnable { updateRewardBanner() }
    var rewardState = RewardReport()
    lateinit var activityLauncher: ActivityLauncher
    lateinit var recentItemsTask: Runnable

    fun applyHomeMode() {
        binding.homePage.visibility = if (homeShowing) View.VISIBLE else View.GONE
        binding.browserPage.visibility = if (!homeShowing) View.VISIBLE else View.GONE
        if (homeShowing) {
            fullscreen = false
            updateAdblockStats()
            updateVpnStats()
            showRewardBanner()
            updateRewardBanner()
            // The WebViews leave the container but stay in webViews for reuse.
            binding.webViewContainer.removeAllViews()
        } else {
            // Any pending banner update is cancelled when the browser page is shown.
            mainHandler.removeCallbacks(hideBannerTask)
            if (inputBlocked) applyFullscreenFlag(this, 2)
            flushPendingSession()
            refreshUrlDisplay()
        }
        updateChromeVisibility()
        updatePullToRefresh()
        updateTranslationState()
    }

    /**
     * 在后台新标签打开 URL，不切换 [homeShowing] 与当前 WebView。
     */
    fun openUrlInBackground(url: String, entry: String) {
        // Nothing happens until the session is active.
        if (!sessionActive) return
        // Non-http(s) URLs go to the external handler first. If it takes the URL, no tab is
        // created; otherwise a tab is opened with it.
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            if (ExternalUrlHandler.openExternalUrl(this, url, getCurrentWebView())) return
        }
        val tab = session.createTab(url)
        // Analytics failures are swallowed so that tab creation continues.
        try {
            AnalyticsSafe.event(this, "browser_tab_created", mapOf("entry" to entry))
        } catch (e: Throwable) {
        }
        getOrCreateWebView(tab, true)
        updateTabCount()
        saveTabs()
        Toast.makeText(this, R.string.home_shortcut_opened_background, Toast.LENGTH_SHORT).show()
    }

    fun openUrlInNewTab(url: String, entry: String) {
        if (!sessionActive) return
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            if (ExternalUrlHandler.openExternalUrl(this, url, getCurrentWebView())) return
        }
        session.addTab(url)
        try {
            AnalyticsSafe.event(this, "browser_tab_created", mapOf("entry" to entry))
        } catch (e: Throwable) {
        }
        homeShowing = false
        editingUrl = false
        applyHomeMode()
        showWebView(getOrCreateWebView(session.currentTab(), true))
        refreshUi()
        saveTabs()
    }

    fun showWebView(webView: WebView) {
        val container = binding.webViewContainer

        // Fast path: the WebView is already the only child, so no reparenting is needed. Views,
        // insets and pausing are still refreshed.
        if (container.childCount == 1 && container.getChildAt(0) === webView) {
            attachTabViews(webView)
            webView.requestApplyInsets()
            pauseOtherWebViews(webView)
            return
        }

        // A view can have only one parent, and adding a WebView that is still attached elsewhere
        // throws IllegalStateException, so it is detached first.
        val parent = webView.parent as? ViewGroup
        if (parent != null && parent !== container) {
            parent.removeView(webView)
        }
        if (webView.parent !== container) {
            container.addView(webView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }
        // Pinned tabs keep their WebView in the container; all other views are removed.
        for (i in container.childCount - 1 downTo 0) {
            val child = container.getChildAt(i)
            if (child !== webView) {
                if (child is WebView) {
                    // The tab id is found by identity, not by key lookup. Iterating the entries
                    // does not change the access order of webViews. A WebView with no map entry or
                    // no tab is removed.
                    val id = webViews.entries.find { it.value === child }?.key
                    val tab = id?.let { session.findTab(it) }
                    if (tab?.pinned == true) continue
                }
                // The loop runs from the last index down, so removeViewAt leaves the indices still
                // to be visited valid.
                container.removeViewAt(i)
            }
        }
        attachTabViews(webView)
        webView.requestApplyInsets()
        pauseOtherWebViews(webView)
    }

    fun startUrlEditing() {
        if (homeShowing) return
        editingUrl = true
        binding.urlInput.setText(session.currentTab().url)
        refreshUrlDisplay()
        binding.urlInput.requestFocus()
        val length = binding.urlInput.text?.length ?: 0
        // The whole URL is selected, so typing replaces it.
        binding.urlInput.setSelection(0, length)
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(binding.urlInput, 0)
    }

    fun updateAdblockStats() {
        val adblock = AdblockStatsHolder.snapshot()
        val count = adblock.blockedCount
        val countStr = NumberFormat.getIntegerInstance().format(count)
        val sizeStr = TrafficFormatter.format(adblock.savedBytes)
        // Each blocked request is counted as 50 ms saved.
        val savedMs = (count * 50L).coerceAtLeast(0)
        // Worked examples: 1,000 blocked gives 50,000 ms, shown as "50.0" seconds. 2,000 blocked
        // gives 100,000 ms, shown as 1 minute because integer division truncates. 100,000 blocked
        // gives 5,000,000 ms, shown as 1 hour. Locale.US always formats the seconds with a dot.
        val savedTimeStr = when {
            savedMs < 60_000 -> getString(R.string.home_adblock_stats_time_seconds, String.format(Locale.US, "%.1f", savedMs / 1000.0))
            savedMs < 3_600_000 -> getString(R.string.home_adblock_stats_time_minutes, (savedMs / 60_000).toInt())
            else -> getString(R.string.home_adblock_stats_time_hours, (savedMs / 3_600_000).toInt())
        }
        val stats = binding.adblockStats
        stats.primaryValue.text = countStr
        stats.secondaryValue.text = sizeStr
        stats.tertiaryValue.text = savedTimeStr
        stats.root.contentDescription = getString(R.string.home_adblock_stats_cd, countStr, sizeStr, savedTimeStr)
    }

    /**
     * 暂停除 [webView] 外所有未固定标签的媒体与 WebView，并在首页隐藏且界面已恢复时恢复 [webView]。
     */
    fun pauseOtherWebViews(webView: WebView) {
        if (sessionActive) {
            for ((id, wv) in webViews) {
                if (wv !== webView) {
                    val tab = session.findTab(id)
                    if (tab != null && tab.pinned) continue
                    // Each media element's pause is wrapped separately, so one failure does not
                    // stop the rest. If the script call throws, it is logged and onPause still
                    // runs.
                    try {
                        wv.evaluateJavascript(
                            "(function(){var list=document.querySelectorAll('video,audio');for(var i=0;i<list.length;i++){try{list[i].pause();}catch(e){}}})();",
                            null
                        )
                    } catch (e: Exception) {
                        Log.w("WebViewMedia", "evaluateJavascript \u5931\u8d25", e)
                    }
                    wv.onPause()
                }
            }
            // Only the current WebView is resumed, and only while the browser page is shown and
            // the activity is at least RESUMED. Calls made from the home page or while paused
            // leave it paused.
            if (!homeShowing && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                webView.onResume()
            }
        }
    }

    /**
     * 首页 VPN 流量、当前线路与延迟；无延迟数据时启动一次测速。
     */
    fun updateVpnStats() {
        val traffic = TrafficStats.snapshot()
        val todayText = TrafficFormatter.format(traffic.todayUp + traffic.todayDown)
        val sessionText = TrafficFormatter.format(traffic.sessionUp + traffic.sessionDown)
        val totalText = TrafficFormatter.format(traffic.totalUp + traffic.totalDown)
        val vpnPanel = binding.vpnStats
        val latencyView = vpnPanel.primaryValue
        vpnPanel.tertiaryValue.text = getString(R.string.home_vpn_stats_traffic, todayText, sessionText, totalText)
        val lineId = siteSettings.vpnLineId
        val savedLine = VpnLineStore.lines(this).firstOrNull { VpnLineStore.matches(it.id, lineId) }
        val lineName = VpnLineLabel.displayName(
            this,
            savedLine ?: VpnLine(getString(R.string.settings_vpn_line_saved), lineId)
        )
        vpnPanel.secondaryValue.text = lineName
        val probe = LatencyProbeCache.results()?.firstOrNull { VpnLineStore.matches(it.lineId, lineId) }
        val latencyText: String
        if (probe != null) {
            val latencyMs = probe.latencyMs
            val reachable = probe.reachable
            latencyText = LatencyText.label(this, reachable, latencyMs, false)
            latencyView.text = latencyText
            latencyView.setTextColor(LatencyText.color(latencyMs, this, reachable))
        } else {
            latencyText = getString(R.string.home_vpn_stats_latency_unknown)
            latencyView.text = latencyText
            latencyView.setTextColor(getColor(R.color.probe_latency_na))
            val job = vpnLatencyJob
            // At most one probe job runs at a time, so repeated refreshes during a probe do not
            // launch more. The job lives in lifecycleScope.
            if (job == null || !job.isActive) {
                vpnLatencyJob = lifecycleScope.launch {
                    LatencyProbeCache.probe(this@MainActivity, lineId)
                }
            }
        }
        vpnPanel.root.contentDescription = getString(R.string.home_vpn_stats_cd, lineName, latencyText, todayText, sessionText, totalText)
    }

    fun sendRecentItems(recentItems: List<*>) {
        // At most 30 items are sent.
        val limitedItems = recentItems.take(30)
        ShelfUpdater.update(lifecycleScope, this, limitedItems)
    }

    fun updateSearchEngineIcon() {
        // This does nothing until binding is initialized.
        if (::binding.isInitialized) {
            // The session's engine is used while the session is active; otherwise the site
            // settings' engine is used.
            val engine = if (sessionActive) session.searchEngine else siteSettings.searchEngine
            SearchEngineUi.setEngineIcon(binding.searchEngineIcon, engine)
            SearchEngineUi.setEngineIcon(binding.urlBarEngineIcon, engine)
            val desc = getString(R.string.cd_search_engine_current, getString(SearchEngineUi.getEngineName(engine)))
            binding.searchEngineIcon.contentDescription = desc
            binding.urlBarEngineIcon.contentDescription = desc
            val settings = fontSettings
            // Font settings are refreshed only when the engine actually changed.
            if (settings != null && settings.engine != engine) {
                settings.engine = engine
                settings.refresh()
            }
        }
    }

    fun saveTabs() {
        if (!sessionActive) return
        if (sessionActive) {
            for ((id, wv) in webViews) {
                val tab = session.findTab(id) ?: continue
                val url = wv.url
                // A tab's URL is replaced only while it still holds a placeholder and the WebView
                // reports a real, non-blank URL. A tab that already has a real URL is never
                // overwritten here, while the title is taken whenever it is non-blank.
                if (url != null && !url.isBlank() && !AnalyticsState.isPlaceholderUrl(url) && AnalyticsState.isPlaceholderUrl(tab.url)) {
                    tab.url = url
                }
                val title = wv.title
                if (title != null && !title.isBlank()) {
                    tab.title = title
                }
            }
        }
        // These are new PageTab copies, with the fifth field set to null, so the IO write works on
        // a fixed list rather than on the live tab objects.
        val tabSnapshot = session.allTabs().map { PageTab(it.id, it.url, it.title, it.incognito, null, it.pinned) }
        // The active index is read under the session lock. A negative index, such as -1 with no
        // tab selected, is stored as 0.
        val activeId = synchronized(session.lock) { session.activeIndex }
        val ds = dataRepo
        val scope = AppGraph.get().appScope
        val snapshot = TabSnapshot(tabSnapshot, activeId.coerceAtLeast(0))
        // Each save gets a new generation; only the latest pending snapshot is written.
        val generation = DataRepository.saveGeneration.incrementAndGet()
        DataRepository.pendingSnapshot = snapshot
        scope.launch(Dispatchers.IO) {
            ds.writePending(generation)
        }
    }

    fun updateRewardPanel(state: RewardReport) {
        val panel = binding.rewardPanel
        val root = panel.root
        root.visibility = if (state.visible) View.VISIBLE else View.GONE
        if (!state.visible) return

        val canClaim = state.claimDay != ClaimDay.NONE
        panel.claimRow.visibility = if (canClaim) View.VISIBLE else View.GONE
        panel.claimText.text = when (state.claimDay) {
            ClaimDay.NONE -> ""
            ClaimDay.DAY2 -> getString(R.string.home_traffic_reward_claim_day2, ClaimFormatter.format(this, state.claimAmount))
            ClaimDay.DAY3 -> getString(R.string.home_traffic_reward_claim_day3, ClaimFormatter.format(this, state.claimAmount))
        }
        panel.claimButton.isEnabled = !claimingReward

        panel.monthText.text = if (state.newUser) {
            getString(R.string.home_traffic_reward_new_user, ClaimFormatter.format(this, 500))
        } else {
            getString(R.string.home_traffic_reward_month, ClaimFormatter.format(this, state.monthEarned), ClaimFormatter.format(this, state.monthLimit))
        }
        val monthDivisor = state.monthLimit.coerceAtLeast(1)
        // Example: 250 earned of 1,000 gives 25. A limit of 0 or less divides by 1, and the result
        // is clamped to 0..100. The 100L multiplier keeps the product in Long.
        panel.progress.progress = ((state.monthEarned * 100L) / monthDivisor).toInt().coerceIn(0, 100)

        val hint = if (state.newUser) {
            getString(R.string.home_traffic_reward_new_user_hint, ClaimFormatter.format(this, 800))
        } else null
        // The new-user hint takes precedence over both the unavailable message and the daily
        // progress.
        panel.dailyText.text = hint ?: if (!state.browseRewardAvailable) {
            getString(R.string.home_traffic_reward_browse_unavailable)
        } else {
            getString(R.string.home_traffic_reward_daily, ClaimFormatter.format(this, state.todayEarned), ClaimFormatter.format(this, state.dailyLimit))
        }

        val stats = TrafficStats.snapshot()
        panel.usageText.text = getString(R.string.home_traffic_reward_usage, TrafficFormatter.format(stats.todayUp + stats.todayDown))
        val usage = TrafficStats.snapshot()
        val usedBytes = usage.todayUp + usage.todayDown

        // Footer: caps first, then how many daily rewards remain, then usage above the threshold (MB).
        val footer: RewardFooter = when {
            state.monthlyCapReached -> MonthlyCapFooter(state.monthLimit)
            state.dailyCapReached -> DailyCapFooter(state.dailyLimit)
            else -> {
                var remainingFooter: RewardFooter? = null
                if (state.browseRewardAvailable && !state.newUser) {
                    // Example: with a limit of 100 and 90 earned, remaining is 10, which gives
                    // OneMoreFooter. With 80 earned, remaining is 20, which gives
                    // AlmostFooter(20). A remaining of 0 or above 30 falls through to the usage
                    // check.
                    val remaining = (state.dailyLimit - state.todayEarned).coerceAtLeast(0)
                    if (remaining == 10) {
                        remainingFooter = OneMoreFooter(state.dailyLimit)
                    } else if (remaining in 1..30) {
                        remainingFooter = AlmostFooter(remaining)
                    }
                }
                // The threshold is converted from MB to bytes: 500 MB is 524,288,000 bytes. A
                // threshold of 0 or less never shows the over-usage footer.
                remainingFooter ?: if (usedBytes > state.usageThresholdMb * 1048576L && state.usageThresholdMb > 0) {
                    PlainFooter.OVER_USAGE
                } else {
                    PlainFooter.NORMAL
                }
            }
        }
        panel.footerText.text = when (footer) {
            is MonthlyCapFooter ->
                getString(R.string.home_traffic_reward_footer_monthly_cap, ClaimFormatter.format(this, footer.limit))
            is DailyCapFooter ->
                getString(R.string.home_traffic_reward_footer_daily_cap, ClaimFormatter.format(this, footer.limit))
            is OneMoreFooter ->
                getString(R.string.home_traffic_reward_footer_one_more, ClaimFormatter.format(this, footer.limit))
            is AlmostFooter ->
                getString(R.string.home_traffic_reward_footer_almost, ClaimFormatter.format(this, footer.remaining))
            PlainFooter.OVER_USAGE ->
                getString(R.string.home_traffic_reward_footer_over_usage)
            PlainFooter.NORMAL ->
                getString(R.string.home_traffic_reward_footer)
        }

        // The flag is cleared whenever the daily cap is not reached, so the next time the cap is
        // hit it counts as not yet shown.
        if (!state.dailyCapReached) dailyCapNoticeShown = false
        root.contentDescription = getString(R.string.home_traffic_reward_cd, ClaimFormatter.format(this, state.monthEarned), ClaimFormatter.format(this, state.todayEarned))
    }

    fun postRecentItems(items: List<*>) {
        // Only the first non-empty list triggers a post, and later calls do nothing while the flag
        // stays set. The list itself is not handed to the task.
        if (items.isNotEmpty() && !recentItemsPosted) {
            recentItemsPosted = true
            binding.root.post(recentItemsTask)
        }
    }
}
