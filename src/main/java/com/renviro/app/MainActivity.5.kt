package com.renviro.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.renviro.app.ui.HistoryActivity
import com.renviro.app.ui.QrScanActivity
import com.renviro.app.ui.UninstallRetentionActivity
import com.renviro.app.web.AgeGateJsBridge
import com.renviro.browser.R
import com.renviro.browser.databinding.SheetTrafficRewardBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.AgeGateHelper
import unnamed.AnalyticsTracker
import unnamed.BaseActivity
import unnamed.BrowserChromeClient
import unnamed.BrowserDownloadListener
import unnamed.BrowserMenu
import unnamed.BrowserWebView
import unnamed.BrowserWebViewClient
import unnamed.CallbackDispatcher2
import unnamed.FindResultListener
import unnamed.HideBannerTask
import unnamed.HomeShortcutAdapter
import unnamed.ItemLongClickListener
import unnamed.MainBinding
import unnamed.RewardOutcome
import unnamed.SearchEngine
import unnamed.SiteSettings
import unnamed.SiteSettingsStore
import unnamed.StringUtils
import unnamed.SurfaceManager
import unnamed.TabSession
import unnamed.TabState
import unnamed.ToggleListener
import unnamed.TouchFeedback
import unnamed.TouchListener
import unnamed.TrafficRewardRepository
import unnamed.TranslationManager
import unnamed.UrlUtils
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class MainActivity : BaseActivity() {

    lateinit var binding: MainBinding

    lateinit var translationManager: TranslationManager

    var surfaceManager: SurfaceManager? = null

    lateinit var session: TabSession

    var browserMenu: BrowserMenu? = null
    var fullscreen = false
    var lastBackPressTime: Long = 0
    var tabSelectionMode = false
    var keepOmniboxText = false

    var editingUrl = false
    var isLoading = false
    var pendingSearchShortcut = false

    var sessionActive = false

    var pendingJob: Job? = null
    var bottomBarHost: TrafficRewardRepository? = null

    var layoutInitialized = false
    var bottomSheet: BottomSheetDialog? = null
    var homeLoaded = false
    var restoringTabs = false

    var adapter: HomeShortcutAdapter? = null

    var searchJob: Job? = null

    var omniboxActive = false

    var findNavigable = false

    var pendingSaveTask: Snackbar? = null

    var echSnackbar: Snackbar? = null
    var lastEchCheckTime: Long = 0

    var loadJob: Job? = null

    var siteSettings: SiteSettings = SiteSettings()

    val activeTabIds = LinkedHashSet<String>()
    /**
     * Access-ordered map: a lookup moves the tab to the end, so iteration runs from least to most
     * recently used view.
     */
    val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)

    // Saved WebView states of discarded tabs, oldest first
    val iconCache = LinkedHashMap<String, Bundle>(8, 0.75f, true)

    var homeShowing = true

    val mainHandler = Handler(Looper.getMainLooper())

    val hideBannerTask = HideBannerTask(this)

    var layoutConfig = RewardOutcome()

    fun showRewardBanner() {
        binding.rewardBanner.root.visibility = View.VISIBLE
        // Drops any queued hide so at most one is pending.
        mainHandler.removeCallbacks(hideBannerTask)
        mainHandler.post(hideBannerTask)
    }

    companion object {
        const val ACTION_SHORTCUT_SEARCH = "com.renviro.app.action.SHORTCUT_SEARCH"
        const val ACTION_SHORTCUT_HISTORY = "com.renviro.app.action.SHORTCUT_HISTORY"
        const val ACTION_SHORTCUT_UNINSTALL = "com.renviro.app.action.SHORTCUT_UNINSTALL"
        const val ACTION_SHORTCUT_QR = "com.renviro.app.action.SHORTCUT_QR"

        internal const val MAX_CACHED_TAB_COUNT = 8
        const val TAG = "WebViewMedia"
    }

    val cameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onQrScanResult(result)
        }

    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Posted so the refresh state updates after the result callback has returned.
            mainHandler.post {
                updatePullToRefresh()
            }
        }

    fun discardWebView(tabId: String, saveStateForHistory: Boolean) {
        // With no live view there is nothing to save. A saved state is kept when saving for
        // history, and dropped otherwise.
        val wv = webViews.remove(tabId) ?: run {
            if (!saveStateForHistory) {
                iconCache.remove(tabId)
            }
            return
        }

        // Copy the live page's URL and title back into the tab before the view goes away
        val tab = session.findTab(tabId)
        tab?.let { existingTab ->
            val wUrl = wv.url
            val wTitle = wv.title

            // The live URL replaces the stored one only when the stored URL is an internal page
            // and the live one is a real page.
            if (!wUrl.isNullOrBlank() && !UrlUtils.isPrivateInternalPage(wUrl) && UrlUtils.isPrivateInternalPage(existingTab.url)) {
                existingTab.url = wUrl
            }

            if (!wTitle.isNullOrBlank()) {
                if (existingTab.title.isBlank()) {
                    existingTab.title = wTitle
                } else if (UrlUtils.isPrivateInternalPage(existingTab.url) || urlsMatch(wUrl, existingTab.url)) {
                    existingTab.title = wTitle
                }
            }
        }

        val currentUrl = wv.url
        if (saveStateForHistory) {
            val currentTab = session.findTab(tabId)
            // State is saved only when the view still shows the tab's own page, or the tab is gone
            // or its URL is internal, so a restore never brings back an unrelated page.
            val isTargetPage = currentTab == null ||
                UrlUtils.isPrivateInternalPage(currentTab.url) ||
                (!currentUrl.isNullOrBlank() && !UrlUtils.isPrivateInternalPage(currentUrl) && urlsMatch(currentUrl, currentTab.url))

            if (isTargetPage) {
                val b = Bundle()
                // saveState returns null on failure; nothing is cached then.
                val wb = wv.saveState(b)
                if (wb != null) {
                    // Removing before re-inserting puts this tab at the newest end. The loop then
                    // evicts from the oldest end until at most MAX_CACHED_TAB_COUNT states remain;
                    // a ninth save drops the oldest of the eight.
                    iconCache.remove(tabId)
                    iconCache[tabId] = b
                    while (iconCache.size > MAX_CACHED_TAB_COUNT) {
                        val k = iconCache.keys.firstOrNull() ?: break
                        iconCache.remove(k)
                    }
                }
            }
        } else {
            iconCache.remove(tabId)
        }

        // Teardown order: detach from the hierarchy, pause media through script, stop the view,
        // release per-tab translation, then drop the bridge and chrome client before destroy.
        val parent = wv.parent
        if (parent is ViewGroup) parent.removeView(wv)
        try {
            wv.evaluateJavascript(
                "(function(){var list=document.querySelectorAll('video,audio');for(var i=0;i<list.length;i++){try{list[i].pause();}catch(e){}}})();",
                null
            )
        } catch (e: Exception) {
            Log.w(TAG, "evaluateJavascript 失败", e)
        }
        wv.onPause()
        wv.stopLoading()
        translationManager.releaseTab(tabId)
        // Must match the name used in addJavascriptInterface when the view was created.
        wv.removeJavascriptInterface("IkunAgeGate")
        wv.webChromeClient = null
        wv.destroy()
    }

    fun handleShortcutIntent(intent: Intent?, isColdStart: Boolean): Boolean {
        when (intent?.action) {
            ACTION_SHORTCUT_HISTORY -> {
                startActivity(Intent(this, HistoryActivity::class.java))
                return true
            }
            ACTION_SHORTCUT_SEARCH -> {
                // On a cold start, or before the session is active, focusing waits for the UI; see
                // pendingSearchShortcut.
                if (!isColdStart && sessionActive) {
                    focusOmnibox()
                    return true
                }
                // Omnibox is focused once the UI is ready
                pendingSearchShortcut = true
                return true
            }
            ACTION_SHORTCUT_UNINSTALL -> {
                startActivity(Intent(this, UninstallRetentionActivity::class.java))
                return true
            }
            ACTION_SHORTCUT_QR -> {
                cameraLauncher.launch(Intent(this, QrScanActivity::class.java))
                return true
            }
        }
        return false
    }

    fun updateOmniboxSuggestions(input: String) {
        if (!sessionActive) return
        // Cancels the previous job so only suggestions for the latest input are rendered.
        searchJob?.cancel()
        val query = input.trim()
        // Strings are resolved here, before the coroutine starts.
        val recentTitle = getString(R.string.omnibox_section_recent)
        val recommendTitle = getString(R.string.omnibox_section_recommend)
        val searchHint = if (query.isNotEmpty() && UrlUtils.isSearchQuery(query)) {
            val engineLabel = when (session.searchEngine) {
                SearchEngine.YANDEX -> R.string.engine_yandex
                SearchEngine.GOOGLE -> R.string.engine_google
                SearchEngine.BING -> R.string.engine_bing
                SearchEngine.DUCKDUCKGO -> R.string.engine_ddg
            }
            getString(R.string.omnibox_search_with_engine, getString(engineLabel), query)
        } else {
            null
        }
        searchJob = lifecycleScope.launch {
            renderSuggestions(query, recentTitle, recommendTitle, searchHint)
        }
    }

    // Global defaults overridden by the per-site settings of the URL's site
    fun resolvePageSettings(url: String): SiteSettings {
        val site = SiteSettingsStore.get(this, UrlUtils.siteKey(url))
        val defaults = siteSettings
        val loadImages = site?.loadImages ?: defaults.loadImages
        val javaScriptEnabled = site?.javaScriptEnabled ?: defaults.javaScriptEnabled
        val desktopMode = site?.desktopMode ?: defaults.desktopMode
        // Rounds to the nearest 10, then clamps to 50..200: 113 becomes 110, 115 becomes 120, and
        // no site value gives 100. The defaults' textZoom is never used here.
        val zoom = (site?.textZoom ?: 100) + 5
        return defaults.copy(
            javaScriptEnabled = javaScriptEnabled,
            loadImages = loadImages,
            desktopMode = desktopMode,
            textZoom = (zoom / 10 * 10).coerceIn(50, 200)
        )
    }

    fun submitOmniboxSelection(input: String) {
        val query = input.trim()
        if (query.isEmpty()) return
        if (UrlUtils.isSearchQuery(query)) {
            lifecycleScope.launch(Dispatchers.IO) {
                recordSearchHistory(query)
            }
            val engine = session.searchEngine
            val params = mapOf("entry" to "selection", "engine_id" to engine.id)
            // Analytics errors, including Throwables, are swallowed so navigation always follows.
            try {
                AnalyticsTracker.logEvent(this, "browser_search_submitted", params)
            } catch (e: Throwable) {
                // Analytics failures must not block the search
            }
        }
        // Search queries and typed URLs both navigate through the selected engine conversion.
        navigateTo(UrlUtils.toNavigableUrl(query, session.searchEngine), "other")
    }

    fun closeOmnibox(notify: Boolean, restoreToolbar: Boolean) {
        // Captured before the reset so focus and text are still cleared for a session that was
        // active.
        val wasActive = omniboxActive
        omniboxActive = false
        if (restoreToolbar) {
            binding.toolbarRow.visibility = View.VISIBLE
            binding.suggestionPanel.visibility = View.GONE
            binding.contentFrame.visibility = View.VISIBLE
            setEditingMode(false)
        }
        refreshOmnibox()
        if (wasActive || binding.addressInput.isFocused) {
            binding.addressInput.clearFocus()
            if (restoreToolbar && homeShowing) {
                binding.homeFocusTarget.requestFocus()
            }
            // keepOmniboxText keeps typed text across the close.
            if (!keepOmniboxText) {
                binding.addressInput.setText("")
            }
        }
        if (notify) {
            onOmniboxClosed()
        }
    }

    fun sharePage(url: String, title: String?) {
        val body = url
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, body)
            if (!title.isNullOrBlank()) putExtra(Intent.EXTRA_SUBJECT, title)
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_page)))
    }

    fun showFindInPage() {
        val wv = getCurrentWebView()
        if (homeShowing || wv == null) {
            Toast.makeText(this, R.string.find_in_page_unavailable, Toast.LENGTH_SHORT).show(); return
        }
        wv.setFindListener(FindResultListener(this))
        findNavigable = true; binding.findBar.visibility = View.VISIBLE
        binding.findInput.requestFocus()
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(binding.findInput, 0)
    }

    fun flushPendingSession() {
        val snapshot = adapter ?: return
        if (snapshot.dirty) {
            sendRecentItems(snapshot.items)
            // Commits only if the adapter is still dirty after the items are sent.
            if (snapshot.dirty) {
                snapshot.dirty = false; snapshot.commit()
            }
        }
        // The field is cleared before dismissing, so it never holds a dismissed snackbar.
        val snackbar = pendingSaveTask
        pendingSaveTask = null
        snackbar?.dismiss()
    }

    fun showEchTroubleSnackbar() {
        // binding is lateinit; this can be reached before it is set or while finishing.
        if (isFinishing || !::binding.isInitialized) return
        // Monotonic clock, unaffected by wall-clock changes.
        val now = SystemClock.elapsedRealtime()
        // At most one hint per minute
        if (now - lastEchCheckTime < 60_000L) return
        lastEchCheckTime = now
        updateAdblockStats()
        echSnackbar?.dismiss()
        val v = binding.root
        val snackbar = Snackbar.make(v, v.resources.getText(R.string.ech_node_trouble_snackbar), Snackbar.LENGTH_LONG)
            .setAction(R.string.ech_node_trouble_action) {
                openCloudflareHostsUpdate()
            }
        // Anchored so the snackbar does not cover the visible bottom bar.
        if (binding.bottomBar.visibility == View.VISIBLE) snackbar.setAnchorView(binding.bottomBar)

        addInterceptorRule(snackbar)
        echSnackbar = snackbar
    }

    fun clearTabSelection() {
        tabSelectionMode = false
        activeTabIds.clear()
    }

    fun showTrafficRewardSheet() {
        // Does nothing while the reward is disabled.
        val outcome = layoutConfig.takeIf { it.enabled } ?: return
        // Only one sheet is shown at a time; the dismiss listener clears the reference.
        bottomSheet?.dismiss()
        val dlg = BottomSheetDialog(this)
        val rootView = layoutInflater.inflate(R.layout.sheet_traffic_reward, null, false)
        with(SheetTrafficRewardBinding.bind(rootView)) {
            switchRewardReminder.isChecked = outcome.reminderEnabled
            switchRewardReminder.setOnCheckedChangeListener(ToggleListener(this@MainActivity))
            textRewardSheetSummary.text = getString(
                R.string.home_traffic_reward_sheet_summary,
                StringUtils.formatBytes(this@MainActivity, outcome.earnedBytes),
                StringUtils.formatBytes(this@MainActivity, outcome.usedBytes),
                StringUtils.formatBytes(this@MainActivity, outcome.availableBytes)
            )
            val lines = if (outcome.ledger.isEmpty()) getString(R.string.home_traffic_reward_ledger_empty)
                else outcome.ledger.joinToString("\n") { "${StringUtils.formatBytes(this@MainActivity, it.first)} · ${it.second}" }
            textRewardSheetLedger.text = lines
        }
        dlg.setContentView(rootView)
        dlg.setOnDismissListener { bottomSheet = null }
        bottomSheet = dlg; dlg.show()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            ActivityTracker.markInteraction()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // actionMasked so extra pointers going down are not counted, only the first touch.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            ActivityTracker.markInteraction()
        }
        return super.dispatchTouchEvent(event)
    }

    fun getOrCreateWebView(tab: TabState, loadIfNew: Boolean): WebView {
        val tabId = tab.id
        // Also counts as an access, marking this tab most recently used.
        webViews[tabId]?.let { return it }
        return BrowserWebView(this, null, android.R.attr.webViewStyle).apply {
            onSelectionSearch = ::openSearchUrlInNewTab
            configureWebView(this, tab.url)
            // File access is turned off for every tab view.
            settings.setAllowFileAccess(false)
            val callback = ::onTabUiUpdateFromClient
            val historyCallback = ::onHistoryCommit
            webViewClient = BrowserWebViewClient(session, tabId, callback, historyCallback)

            val ageGated = tab.ageGated
            // Age-gated tabs get the helper instead of the bridge; other tabs get the IkunAgeGate
            // interface.
            if (!ageGated) {
                val bridge = AgeGateJsBridge(tabId, ::onAgeGateOpenBackground)
                addJavascriptInterface(bridge, "IkunAgeGate")
            } else AgeGateHelper.install(this)
            webChromeClient = BrowserChromeClient(this@MainActivity)
            setDownloadListener(BrowserDownloadListener(this@MainActivity))
            val feedback = TouchFeedback(this@MainActivity)
            val onLong = CallbackDispatcher2(tab)
            // Last touch position, used by the long-click handler
            val coords = FloatArray(2) { 0f }
            setOnTouchListener(TouchListener(coords, onLong))
            setOnLongClickListener(ItemLongClickListener(this, feedback, coords))
        }.also { tabWebView ->
            webViews[tabId] = tabWebView
            // A new view is resumed only if the activity is already resumed.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) tabWebView.onResume()
            // The saved state is consumed even if restoring fails.
            val saved = iconCache.remove(tabId)
            val restored = if (saved != null) tabWebView.restoreState(saved) != null else false
            if (restored && !UrlUtils.isPrivateInternalPage(tab.url)) {
                // The restored page is not the tab's page: load the tab's URL instead
                val restoredUrl = tabWebView.url
                if (restoredUrl.isNullOrBlank() || UrlUtils.isPrivateInternalPage(restoredUrl) || !urlsMatch(restoredUrl, tab.url)) {
                    loadUrlInView(tabWebView, tab.url)
                    // Runs on both the early-return path and the normal path.
                    closeExtraTabs(tabId)
                    return tabWebView
                }
            }
            // Without a restored state, the URL is loaded only when loadIfNew is set; otherwise
            // the view stays empty.
            if (!restored && loadIfNew) loadUrlInView(tabWebView, tab.url)
            closeExtraTabs(tabId)
        }
    }

    fun updateOmniboxText() {
        val tab = session.currentTab()
        if (!keepOmniboxText) {
            if (homeShowing) {
                binding.addressInput.setText("")
            } else {
                binding.addressInput.setText(tab.url)
                binding.urlPreview.setText(tab.url)
            }
        }
        // The title label is left alone while the URL is being edited.
        if (!homeShowing && !editingUrl) {
            binding.titleText.text = formatAddressLabel(tab, tab.url)
        }
    }

    fun showHome() {
        resetPageState()
        homeShowing = true
        editingUrl = false
        resetToolbar()
        updateChrome(this, 2)
        browserMenu?.dismiss()
        // Views are only detached here; they stay in webViews and are not destroyed.
        binding.webViewContainer.removeAllViews()
        updateOmniboxText()
        updateMenuState()
        refreshHomeContent()
        updateNavigationButtons()
        updateTabCount()
    }

    fun updatePullToRefresh() {
        // currentTab is only read when the session is active and a page is showing.
        val url = if (sessionActive && !homeShowing) session.currentTab().url else null
        val enabled = !homeShowing && !url.isNullOrBlank() && !UrlUtils.isPrivateInternalPage(url)
        binding.swipeRefresh.isEnabled = enabled
        // Also stops a running refresh spinner once refresh is disabled.
        if (!enabled) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

}
