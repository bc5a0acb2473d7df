package com.renviro.app

import android.Manifest
import android.app.SearchManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.text.format.Formatter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renviro.app.data.AppDatabase
import com.renviro.app.reward.TrafficRewardDatabase
import com.renviro.app.ui.HistoryActivity
import com.renviro.app.ui.NetworkOptimizeActivity
import com.renviro.app.ui.PullToSearchScrollView
import com.renviro.app.ui.QrScanActivity
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.app.ui.UninstallRetentionActivity
import com.renviro.app.ui.ai.ChatGptActivity
import com.renviro.app.ui.music.MusicActivity
import com.renviro.app.ui.video.FullscreenVideoContainer
import com.renviro.app.web.AgeGateJsBridge
import com.renviro.browser.R
import com.renviro.browser.databinding.SheetTrafficRewardBinding
import java.text.NumberFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import unnamed.ActionClickListener
import unnamed.ActivityTracker
import unnamed.AdBlockStats
import unnamed.AddressSuggestionsView
import unnamed.AgeGateHelper
import unnamed.AlmostFooter
import unnamed.AnalyticsManager2
import unnamed.AnalyticsState
import unnamed.AppComponent
import unnamed.BaseActivity
import unnamed.BlockLists
import unnamed.BrowserChromeClient
import unnamed.BrowserDownloadListener
import unnamed.BrowserMenu
import unnamed.BrowserWebView
import unnamed.BrowserWebViewClient
import unnamed.CallbackDispatcher2
import unnamed.ClaimDay
import unnamed.ClaimFormatter
import unnamed.ClosedTabTracker
import unnamed.CompletionListener
import unnamed.DailyCapFooter
import unnamed.DataRepository
import unnamed.Diagnostics
import unnamed.ErrorHelper
import unnamed.DefaultPolicy
import unnamed.DelayedSyncTask
import unnamed.DismissListener
import unnamed.DnsCallback
import unnamed.DnsProbeState
import unnamed.DomainMatcher
import unnamed.EchDirectFallback
import unnamed.ExternalUrlHandler
import unnamed.FileCleaner
import unnamed.FileRef
import unnamed.Filter
import unnamed.FilterUpdater
import unnamed.FindResultListener
import unnamed.HeaderItem
import unnamed.HomeShortcutAdapter
import unnamed.HomeGridLoader
import unnamed.HostActivityRegistry
import unnamed.InsetsHandler
import unnamed.InsetsListenerAdapter
import unnamed.InterceptCache
import unnamed.ItemLongClickListener
import unnamed.KeyNormalizer
import unnamed.LanguageHelper
import unnamed.LatencyProbeCache
import unnamed.LatencyText
import unnamed.LayoutChangeHandler
import unnamed.Logger
import unnamed.MainActivityAction
import unnamed.MainActivityClickListener
import unnamed.MainBinding
import unnamed.MainHostCallbacks
import unnamed.MainResultCallback
import unnamed.MenuActionHandler
import unnamed.MenuLayout
import unnamed.MenuLayouts
import unnamed.MenuOverlayBinding
import unnamed.MessageBuilder
import unnamed.MixedRowAdapter
import unnamed.MonthlyCapFooter
import unnamed.NavInsetsHandler
import unnamed.NavigationEvent
import unnamed.NavigationMode
import unnamed.NavigationTarget
import unnamed.NetworkErrorBackoff
import unnamed.OmniboxItem
import unnamed.OneMoreFooter
import unnamed.PageActions
import unnamed.PageController
import unnamed.PageLoadTimer
import unnamed.ParserContext
import unnamed.PendingUrlStore
import unnamed.PermissionState
import unnamed.QueuedPermissionRequest
import unnamed.PlainFooter
import unnamed.QuickPanel
import unnamed.RefreshHandler
import unnamed.RemoteConfigCache
import unnamed.RewardFooter
import unnamed.RewardOutcome
import unnamed.RewardReport
import unnamed.RewardUiLambda
import unnamed.collectBrowseReward
import unnamed.RowAdapter
import unnamed.SearchEngine
import unnamed.SearchEngineUi
import unnamed.SettingsRepository
import unnamed.SheetClickListener
import unnamed.ShelfUpdater
import unnamed.ShortcutItem
import unnamed.SiteFontListener
import unnamed.SiteItem
import unnamed.SitePermissionManager
import unnamed.SitePermission
import unnamed.SiteSettings
import unnamed.SiteSettingsBinding
import unnamed.SiteSettingsStore
import unnamed.SiteSwitchListener
import unnamed.StatsBinding
import unnamed.StorageHelper
import unnamed.SuggestionContent
import unnamed.SuggestionItem
import unnamed.SuggestionKind
import unnamed.SurfaceManager
import unnamed.SwitchedFunction3
import unnamed.TabListAdapter
import unnamed.TabListItem
import unnamed.TabSession
import unnamed.TabSnapshot
import unnamed.TabState
import unnamed.toFilter
import unnamed.TextTranslator
import unnamed.ToggleListener
import unnamed.TouchFeedback
import unnamed.TouchListener
import unnamed.TrafficFormatter
import unnamed.TrafficRewardBinding
import unnamed.TrafficRewardRepository
import unnamed.TrafficReminder
import unnamed.TrafficStats
import unnamed.TrafficWatcher
import unnamed.TranslationManager
import unnamed.TranslationStatus
import unnamed.UrlExtractor
import unnamed.ViewLookup
import unnamed.UrlOrigins
import unnamed.UrlStrings
import unnamed.UserAgentSetup
import unnamed.UserAgents
import unnamed.ViewSetup
import unnamed.VpnLine
import unnamed.VpnLineLabel
import unnamed.mainStartupCoroutine
import unnamed.incognito
import unnamed.mergeFilters
import unnamed.whitespaceRegex

/**
 * Besides the browser UI, the activity is a download callback: onResume registers it with
 * DownloadCoordinator, and onPause unregisters it only while it is still the registered callback,
 * so a newer activity's registration is left in place.
 */
class MainActivity : BaseActivity(), unnamed.DownloadCallback {
    /**
     * Built by hand in onCreate from individual view lookups rather than by inflating a generated
     * binding. If any required view is absent, onCreate returns before assigning it, which is why
     * several methods test ::binding.isInitialized first.
     */
    lateinit var binding: MainBinding

    // ==================== 状态 ====================
    lateinit var session: TabSession
    /**
     * Assigned as the very first statement of onCreate, before super.onCreate. The secure-DNS
     * sheet, the menu migration in applyDnsSettings and syncAdBlockFilters all read its dataStore.
     */
    lateinit var settingsRepo: SettingsRepository
    /**
     * Created in onCreate from the AppComponent database. It serves the tab snapshot write in
     * saveTabs, local bookmarks in mergeBookmarks and addBookmark, and the stored tabs in
     * loadTabsFromDb.
     */
    lateinit var dataRepo: DataRepository
    /**
     * Assigned late in onCreate, after the binding and many listeners, so most users guard with
     * ::browserMenu.isInitialized before calling it.
     */
    lateinit var browserMenu: BrowserMenu
    /**
     * Built field by field in onCreate. updateTranslationState reads its per-tab status map, and
     * discardWebView releases a tab's entry when its WebView is destroyed.
     */
    lateinit var translationManager: TranslationManager
    /** The history half of the data repository (the same object as dataRepo). */
    lateinit var historyRepo: DataRepository
    /** Site-permission requests; created in onCreate, torn down in onDestroy. */
    var backHandler: SitePermissionManager? = null
    /**
     * The home shortcut adapter. Its compact flag makes startAdLoad skip loading and makes
     * flushPendingSession push its items to the shelf and switch it back to full mode;
     * setRecentTabs replaces its items.
     */
    @JvmField var adapter: HomeShortcutAdapter? = null

    // 布尔状态字段
    @JvmField var fullscreen = false
    /**
     * Travels with pendingUrl. It is true when the parked text came from ACTION_SEND or a QR scan,
     * mirroring the fromSearch argument that loadUrl would receive if the session were already
     * active.
     */
    @JvmField var isLoading = false
    /** Tab-selection mode of the tab sheet (not private browsing). */
    @JvmField var isPrivate = false
    /**
     * True while the home page is visible; webContainer is then emptied, but the tabs' WebViews
     * stay alive in webViews. False while the current tab's page is shown. startOnHome is a second
     * name for this same field.
     */
    @JvmField var homeShowing = true
    var dataSaver = false
    /**
     * Gate for nearly every tab operation: while false, session may be unset, so methods return
     * before touching it. onDestroy sets it back to false.
     */
    @JvmField var sessionActive = false
    var desktopMode = false
    /**
     * Only updateToolbar writes this. It stays true after a call made while the session is
     * inactive, and is reset on every call.
     */
    @JvmField var hasError = false
    var customViewShown = false
    @JvmField var nodeSwitching = false
    /**
     * While true, refreshUrlDisplay shows the editable urlInput instead of the title in urlText,
     * and updateOmniboxText leaves the title untouched. Tab switches, new tabs and closing tabs
     * reset it.
     */
    @JvmField var editingUrl = false
    /**
     * While true, updateOmniboxText and closeOmnibox keep whatever the user typed in urlInput
     * instead of replacing or clearing it. onAddressEntered resets it on every submit.
     */
    var keepOmniboxText = false
    /**
     * hideFindBar does its work when this is set or when the find bar is visible, and clears it.
     */
    var addressBarFocused = false
    /**
     * Marks the search mode opened from home. closeOmnibox clears it and uses the old value to
     * decide whether to clear focus and text; showKeyboard refuses to run while it is set; and
     * onAddressEntered labels submits made in this mode with the analytics entry "home".
     */
    @JvmField var inputBlocked = false
    /**
     * Cleared in onStop.
     */
    @JvmField var isVisible = false
    var pageFinished = false
    var searchPending = false
    var menuVisible = false
    var resumed = false
    var recentItemsPosted = false
    /**
     * While a claim is in flight, updateRewardPanel disables the claim button so a second tap
     * cannot start another claim.
     */
    @JvmField var rewardClaimPending = false
    /**
     * updateRewardPanel resets this whenever the daily cap is not reached, so the notice can show
     * again the next time the cap is hit.
     */
    var dailyCapNoticeShown = false
    // The reward card's analytics: card shown once per activity, monthly cap once until it lifts.
    var cardShownLogged = false
    var monthlyCapLogged = false
    // The host of the last committed page; a page of another host may earn the browse reward.
    var lastBrowsedHost: String? = null
    var tabsRestored = false
    var stateFlag = false
    var uiFlag = false
    // 由启动 Intent 请求聚焦流量奖励横幅
    var rewardFocus = false
    /**
     * Set when the search shortcut arrives on a cold start, before the UI can take focus. The
     * omnibox is focused later, once the UI is ready.
     */
    var pendingSearchShortcut = false
    var layoutInitialized = false
    var homeLoaded = false
    var restoringTabs = false
    /**
     * Set when the find bar opens in performPageAction.
     */
    var findNavigable = false
    var startupHandled = false
    var resumeHandled = false
    var offlineShown = false
    var homeRefreshPending = false
    var menuIconEnabled = false
    var pendingReload = false
    var buildHasAdRules = false
    var flagE1 = false
    var flagI1 = false
    /** The startup coroutine's name for [homeShowing]: the home page is shown instead of a restored tab. */
    var startOnHome by this::homeShowing

    // 引用类型字段
    var pendingUrl: String? = null
    /**
     * The reward type taken from the launch intent's extra_traffic_reward_type, kept beside
     * rewardFocus.
     */
    var pendingUrl2: String? = null
    var pendingJob: Job? = null
    /**
     * Cancelled by clearSuggestions and onDestroy.
     */
    var loadJob: Job? = null
    @JvmField var loadJob2: Job? = null
    /**
     * The coroutine rendering omnibox suggestions. Every new query cancels the previous one, so
     * only the latest input paints the list.
     */
    var searchJob: Job? = null
    /**
     * Keeps at most one latency probe running. updateVpnStats starts a new one only when none is
     * active.
     */
    var vpnLatencyJob: Job? = null
    /**
     * The open traffic reward sheet. It is dismissed before a new one is shown and nulled by the
     * sheet's dismiss listener.
     */
    var bottomSheet: BottomSheetDialog? = null
    /**
     * Cache behind rewardRepository. The getter fills it the first time a repository is built
     * without error.
     */
    var bottomBarHost: TrafficRewardRepository? = null
    /**
     * The reward state read by showTrafficRewardSheet and by the notification permission callback
     * when scheduling the reminder.
     */
    @JvmField var layoutConfig = RewardReport()
    var rewardState = RewardReport()
    /**
     * Adapter of the omnibox suggestion rows. renderSuggestions and clearSuggestions replace its
     * items in place, and updateSearchEngineIcon pushes the current engine into it.
     */
    var fontSettings: MixedRowAdapter? = null
    /**
     * The overlay shown in a popup above a fullscreen page video. It exists only between
     * showCustomView and hideCustomView.
     */
    var addressSuggestions: AddressSuggestionsView? = null
    var pageActions: PageActions? = null
    var pageController: PageController? = null
    var surfaceManager: SurfaceManager? = null
    var trafficWatcher: TrafficWatcher? = null
    var quickPanel: QuickPanel? = null
    /**
     * The popup that hosts addressSuggestions during fullscreen video. hideCustomView nulls it at
     * once but dismisses it on a posted runnable.
     */
    var overlayPopup: PopupWindow? = null
    /**
     * The fullscreen view a page handed over. While it is non-null, onConfigurationChanged
     * re-hides the system bars and updateChromeVisibility does not show them.
     */
    @JvmField var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    var pendingRequests: Snackbar? = null
    /**
     * A snackbar that flushPendingSession dismisses and forgets when the page view takes over from
     * home.
     */
    @JvmField var pendingSaveTask: Snackbar? = null
    /**
     * The latest ECH trouble snackbar; it is dismissed before a new one is shown and again in
     * onDestroy.
     */
    var echSnackbar: Snackbar? = null
    /**
     * The indefinite snackbar announcing a download about to start. It is replaced by each
     * onProgressChanged and cleared by onProgressDismissed.
     */
    var downloadNotice: Snackbar? = null
    // 未取到已保存的快捷方式时使用的备用列表
    @JvmField var fallbackList: List<ShortcutItem>? = null
    val pendingTabIds = LinkedHashSet<String>()
    /**
     * Posted at most once per activity by postRecentItems.
     */
    lateinit var recentItemsTask: Runnable

    // 可变状态
    @JvmField var siteSettings = SiteSettings()
    /**
     * The third argument turns on access order, so every get or put moves that tab id to the end.
     * Iteration then runs from least to most recently used. closeExtraTabs relies on this to evict
     * the stalest WebView first.
     */
    @JvmField val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)
    // 选择模式下选中的标签页 ID
    @JvmField val activeTabIds = LinkedHashSet<String>()
    /**
     * Saved WebView states of discarded tabs, oldest first. Also access-ordered, so iteration
     * starts with the least recently touched state (at most MAX_CACHED_TAB_COUNT entries).
     */
    val iconCache = LinkedHashMap<String, Bundle>(8, 0.75f, true)

    /**
     * Main-looper handler used only for the reward banner refresh runnable.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs updateRewardBanner. showRewardBanner posts it after removing any pending copy, and
     * applyHomeMode and onPause cancel it when the home page goes away.
     */
    val hideBannerTask = Runnable { updateRewardBanner() }
    /** 工具栏显示保护期的截止时间(elapsedRealtime),收起时清零 */
    @JvmField var lastBackPressTime = 0L
    /**
     * The elapsedRealtime of the last ECH snackbar, used for its one-per-minute limit.
     */
    var lastEchCheckTime = 0L

    // 结果回调
    val pickerLauncher: ActivityResultLauncher<*> = registerLauncher(MainResultCallback(this, 6), ActivityResultContracts.GetContent())
    /**
     * onDestroy removes it from the root view's callbacks so it cannot run after teardown.
     */
    private val delayedSyncTask = DelayedSyncTask(this, 4)
    /**
     * The orientation in force before a fullscreen video; hideCustomView restores it. It starts at
     * -1, which is SCREEN_ORIENTATION_UNSPECIFIED.
     */
    var savedOrientation = -1
    private val permissionLauncher: ActivityResultLauncher<*> = registerLauncher(MainResultCallback(this, 0), ActivityResultContracts.RequestMultiplePermissions())
    @JvmField val sitePermissionLauncher: ActivityResultLauncher<Array<String>> = registerLauncher(MainResultCallback(this, 1), ActivityResultContracts.RequestMultiplePermissions())
    val documentLauncher: ActivityResultLauncher<*> = registerLauncher(MainResultCallback(this, 2), ActivityResultContracts.OpenDocument())

    /**
     * Started by the QR shortcut. A successful scan's text goes to onQrScanResult, which loads it
     * as a URL or searches it.
     */
    @JvmField val cameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onQrScanResult(result)
        }

    /**
     * Result of an activity started for a URL. An OK result carrying EXTRA_TEXT opens that URL in
     * the current tab, and pull-to-refresh is re-evaluated in every case.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val url = data?.getStringExtra(Intent.EXTRA_TEXT)
            if (url != null) openUrl(url)
        }
        // Posted so the refresh-state check runs after the result has been dispatched and any
        // openUrl has updated the tab.
        mainHandler.post {
            updatePullToRefresh()
        }
    }

    /** POST_NOTIFICATIONS for the reward reminder (SiteCoroutine 1): once granted, the reminder is scheduled. */
    @JvmField val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) TrafficReminder.schedule(this, layoutConfig)
        }

    /**
     * Any ACTION_WEB_SEARCH intent started from this activity is handled in place as a search in
     * the current tab instead of leaving the app. handleWebSearchIntent swallows such an intent
     * even when its query is empty; all other intents start normally.
     */
    override fun startActivity(intent: Intent, options: Bundle?) {
        if (handleWebSearchIntent(intent)) return
        super.startActivity(intent, options)
    }

    /**
     * The toolbar and bottom bar are hidden, and the exit-fullscreen button shown, only in page
     * fullscreen with home hidden. When leaving that state the system bars come back only if no
     * page video is fullscreen, because a custom view keeps them hidden itself.
     */
    fun updateChromeVisibility() {
        val hideChrome = fullscreen && !homeShowing
        binding.toolbar.visibility = if (!hideChrome) View.VISIBLE else View.GONE
        binding.bottomBar.visibility = if (!hideChrome) View.VISIBLE else View.GONE
        binding.buttonExitPageFullscreen.visibility = if (!hideChrome) View.GONE else View.VISIBLE
        if (hideChrome) {
            enterImmersiveMode()
        } else if (customView == null) {
            WindowInsetsControllerCompat(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        }
        // Called from onCreate paths before the menu exists, hence the check; the menu tile
        // mirrors the same hideChrome value.
        if (::browserMenu.isInitialized) browserMenu.setToggle(
            NavigationEvent.FULLSCREEN,
            hideChrome,
            R.string.menu_grid_fullscreen_on,
            R.string.menu_grid_fullscreen
        )
    }

    /**
     * Submits the omnibox text. An empty submit either leaves the home search mode or just drops
     * focus and suggestions. Other text is recorded and tracked when it is a search, then resolved
     * into a URL and opened in the current tab.
     */
    fun onAddressEntered(rawInput: String) {
        val input = rawInput.trim()
        keepOmniboxText = false
        editingUrl = false
        if (input.isEmpty()) {
            if (inputBlocked) {
                // applyFullscreenFlag(this, 3) becomes closeOmnibox(notify = true, restoreToolbar
                // = true), because 3 has bit 0 set.
                applyFullscreenFlag(this, 3)
                return
            }
            // 空输入 — 清理地址栏
            clearSuggestions()
            binding.urlInput.clearFocus()
            hideKeyboard()
            refreshUrlDisplay()
            return
        }
        // Only text that does not look like a URL counts as a search: it is written to the
        // recent-search history on an IO coroutine and reported to analytics.
        val isSearchQuery = !AnalyticsState.looksLikeUrl(input)
        if (isSearchQuery) {
            lifecycleScope.launch(Dispatchers.IO) {
                recordSearchHistory(input)
            }
            val entry = if (inputBlocked) "home" else "address_bar"
            // Cast to the concrete SearchEngine so its id can be sent as engine_id.
            val engine = session.searchEngine as SearchEngine
            val params = mapOf("entry" to entry, "engine_id" to engine.id)
            try {
                AnalyticsManager2.trackEvent(this, "browser_search_submitted", params)
            } catch (_: Throwable) {
                // 分析失败不阻断浏览
            }
        }
        // notify = true clears suggestions, while restoreToolbar = false leaves the toolbar,
        // suggestion list and web container visibility as they are for the navigation that
        // follows.
        closeOmnibox(true, restoreToolbar = false)
        binding.urlInput.clearFocus()
        hideKeyboard()

        // 提交URL/搜索
        val target = AnalyticsState.resolveInput(input, session.searchEngine as SearchEngine)
        // handleUrlInput returns false only when an external app took a non-http(s) URL. On home
        // the search mode is then closed with notify = true, since no page will replace it.
        if (!handleUrlInput(target) && homeShowing) {
            applyFullscreenFlag(this, 3)
        }
    }

    /**
     * Recomputes the current WebView's settings and optionally reloads it, for example after a
     * settings change. The decision is built first as a RefreshPlan and then carried out.
     */
    fun refreshIfNeeded(forceReload: Boolean) {
        // 阶段1: 计算上下文
        val currentUrl = if (sessionActive) session.currentTab().url else ""
        val view = getCurrentWebView()
        val hasSession = sessionActive
        val hasWebView = view != null
        val isHome = homeShowing
        // Despite its name, this local holds whether the tab's URL is an internal page; such pages
        // are never reloaded.
        val isPrivate = AnalyticsState.isInternalUrl(currentUrl)

        // 阶段2: 决策
        val plan = if (!hasSession) {
            RefreshPlan(shouldReconfigure = false, shouldReload = false, shouldUpdateMenu = false)
        } else {
            RefreshPlan(
                shouldReconfigure = hasWebView,
                shouldReload = hasWebView && forceReload && !isHome && !isPrivate,
                shouldUpdateMenu = true,
            )
        }

        // 阶段3: 执行
        if (plan.shouldReconfigure && view != null) {
            // Settings are applied before the reload so the reloaded page uses them, such as a
            // toggled JavaScript or desktop mode.
            view.configureWebView(currentUrl)
        }
        if (plan.shouldReload && view != null) {
            view.reload()
        }
        if (plan.shouldUpdateMenu && ::browserMenu.isInitialized) {
            updateBrowserMenu()
        }
    }

    /**
     * Opens the quick secure-DNS sheet. DnsProbeState carries the activity, the settings and a
     * change callback, and the sheet's buttons, dismiss listener and row adapter all share that
     * one state object.
     */
    fun showSecureDnsSheet() {
        if (!::settingsRepo.isInitialized) return
        val repo = settingsRepo
        val state = DnsProbeState()
        state.onChange = MainActivityAction(this, 8)
        state.activity = this
        state.settings = repo
        val sheet = BottomSheetDialog(this)
        val inflate = LayoutInflater.from(this).inflate(R.layout.sheet_secure_dns_quick, null)
        sheet.setContentView(inflate)
        val progress = inflate.findViewById<ProgressBar>(R.id.progress)
        val recycler = inflate.findViewById<RecyclerView>(R.id.recycler)
        val hint = inflate.findViewById<TextView>(R.id.text_hint)
        val probeBtn = inflate.findViewById<MaterialButton>(R.id.button_probe)
        val allBtn = inflate.findViewById<MaterialButton>(R.id.button_all)
        val rowCallback = DnsCallback(state, sheet, 27)
        val dnsAdapter = RowAdapter(rowCallback)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = dnsAdapter
        allBtn.setOnClickListener(ActionClickListener(sheet, state, 18))
        sheet.setOnDismissListener(DismissListener(state, 1))
        probeBtn.setOnClickListener(
            SheetClickListener(
                state,
                dnsAdapter,
                hint,
                sheet,
                progress,
                probeBtn
            )
        )
        sheet.show()
        // Probing starts as soon as the sheet is shown, using the same views the probe button's
        // listener receives.
        DnsProbeState.probe(state, dnsAdapter, hint, sheet, progress, probeBtn, false)
    }

    /**
     * Both the web container and the home page get the same bottom margin. layoutParams are
     * reassigned only when the value differs, since each assignment requests a new layout pass.
     */
    private fun setContentBottomMargin(bottomMargin: Int) {
        val p1 = binding.webContainer.layoutParams as? ViewGroup.MarginLayoutParams
        if (p1 != null && p1.bottomMargin != bottomMargin) {
            p1.bottomMargin = bottomMargin
            binding.webContainer.layoutParams = p1
        }
        val p2 = binding.homePage.layoutParams as? ViewGroup.MarginLayoutParams
        if (p2 != null && p2.bottomMargin != bottomMargin) {
            p2.bottomMargin = bottomMargin
            binding.homePage.layoutParams = p2
        }
    }

    /**
     * Site settings need a shown page whose URL has a host. The sheet edits the per-host overrides
     * of desktop mode, JavaScript, images, ad blocking and text zoom, and the camera, location and
     * microphone permissions of the page's origin.
     */
    fun showSiteSettingsSheet() {
        if (!sessionActive || homeShowing) {
            Toast.makeText(this, R.string.site_settings_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        val currentUrl = session.currentTab().url
        val host = AnalyticsState.domainOf(currentUrl)
        if (host.isNullOrBlank()) {
            Toast.makeText(this, R.string.site_settings_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        // Shared by every switch, font button and permission row listener below, so all of them
        // report changes through one object.
        val prefs = ParserContext(24, this, MenuActionHandler(this, 12), SwitchedFunction3(this, 2))
        val global = siteSettings
        // The stored override for this host, or null when the host has none; each value below
        // falls back to the global setting.
        val override = SiteSettingsStore.get(this, host)
        val hostLabel = AnalyticsState.domainOf(currentUrl)
        if (hostLabel.isNullOrBlank()) {
            return
        }
        val sheet = BottomSheetDialog(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.sheet_site_settings, null, false)

        // 按顺序查找必需的子视图，缺失时报告其资源名
        fun reportMissing(id: Int) {
            ErrorHelper.fail("Missing required view with ID: " + layout.resources.getResourceName(id))
        }

        val fontMinus = ViewLookup.findChildViewById(layout, R.id.button_site_font_minus) as ImageButton?
            ?: run { reportMissing(R.id.button_site_font_minus); return }
        val fontPlus = ViewLookup.findChildViewById(layout, R.id.button_site_font_plus) as ImageButton?
            ?: run { reportMissing(R.id.button_site_font_plus); return }
        val cameraRow = ViewLookup.findChildViewById(layout, R.id.row_site_permission_camera) as LinearLayout?
            ?: run { reportMissing(R.id.row_site_permission_camera); return }
        val locationRow = ViewLookup.findChildViewById(layout, R.id.row_site_permission_location) as LinearLayout?
            ?: run { reportMissing(R.id.row_site_permission_location); return }
        val micRow = ViewLookup.findChildViewById(layout, R.id.row_site_permission_microphone) as LinearLayout?
            ?: run { reportMissing(R.id.row_site_permission_microphone); return }
        val blockAdsSwitch = ViewLookup.findChildViewById(layout, R.id.switch_site_adblock) as SwitchMaterial?
            ?: run { reportMissing(R.id.switch_site_adblock); return }
        val desktopSwitch = ViewLookup.findChildViewById(layout, R.id.switch_site_desktop) as SwitchMaterial?
            ?: run { reportMissing(R.id.switch_site_desktop); return }
        val imagesSwitch = ViewLookup.findChildViewById(layout, R.id.switch_site_images) as SwitchMaterial?
            ?: run { reportMissing(R.id.switch_site_images); return }
        val jsSwitch = ViewLookup.findChildViewById(layout, R.id.switch_site_js) as SwitchMaterial?
            ?: run { reportMissing(R.id.switch_site_js); return }
        val fontValue = ViewLookup.findChildViewById(layout, R.id.text_site_font_value) as TextView?
            ?: run { reportMissing(R.id.text_site_font_value); return }
        val cameraText = ViewLookup.findChildViewById(layout, R.id.text_site_permission_camera) as TextView?
            ?: run { reportMissing(R.id.text_site_permission_camera); return }
        val locationText = ViewLookup.findChildViewById(layout, R.id.text_site_permission_location) as TextView?
            ?: run { reportMissing(R.id.text_site_permission_location); return }
        val micText = ViewLookup.findChildViewById(layout, R.id.text_site_permission_microphone) as TextView?
            ?: run { reportMissing(R.id.text_site_permission_microphone); return }
        val permissionsHeader = ViewLookup.findChildViewById(layout, R.id.text_site_permissions_header) as TextView?
            ?: run { reportMissing(R.id.text_site_permissions_header); return }
        val textSiteSettingsHost = ViewLookup.findChildViewById(layout, R.id.text_site_settings_host) as TextView?
            ?: run { reportMissing(R.id.text_site_settings_host); return }
        val root = layout as LinearLayout

        // This local binding shadows the activity's binding field for the rest of the method:
        // every binding below refers to the sheet's SiteSettingsBinding.
        val binding = SiteSettingsBinding()
        binding.adblockSwitch = blockAdsSwitch
        binding.desktopSwitch = desktopSwitch
        binding.fontValue = fontValue
        binding.micText = micText
        binding.imagesSwitch = imagesSwitch
        binding.jsSwitch = jsSwitch
        binding.cameraText = cameraText
        binding.locationText = locationText
        sheet.setContentView(root)
        textSiteSettingsHost.text = hostLabel
        val working = DefaultPolicy()
        // The zoom is rounded to the nearest 10 and clamped: an override of 117 gives 122 / 10 *
        // 10 = 120, 44 gives 40 and then 50, and no override gives 100.
        working.value = (((override?.textZoom ?: 100) + 5) / 10 * 10).coerceIn(50, 200)
        // Each toggle starts from the global value and takes the host's override when one is
        // stored.
        var desktopEnabled = global.desktopMode
        override?.desktopMode?.let { desktopEnabled = it }
        var jsEnabled = global.javaScriptEnabled
        override?.javaScriptEnabled?.let { jsEnabled = it }
        var imagesEnabled = global.loadImages
        override?.loadImages?.let { imagesEnabled = it }
        val adblockBlocked = global.adBlockWhitelist
        // A host listed in adBlockWhitelist has ads allowed, so the switch below shows the
        // inverse of this value.
        val adsAllowed = DomainMatcher.matches(hostLabel, adblockBlocked)
        desktopSwitch.isChecked = desktopEnabled
        jsSwitch.isChecked = jsEnabled
        imagesSwitch.isChecked = imagesEnabled
        blockAdsSwitch.isChecked = !adsAllowed
        // Pushes the initial switch and zoom values into the views before the listeners below are
        // attached.
        ParserContext.bindSettings(binding, prefs, working)
        // Permission rows need an origin; pages without one hide the header and all three rows.
        val origin = UrlOrigins.origin(currentUrl)
        val hasOrigin = origin != null
        permissionsHeader.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        locationRow.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        cameraRow.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        micRow.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        if (origin != null) {
            val permissionSnapshot = SitePermissionManager.getPermissions(this)
            val normalized = UrlOrigins.origin(origin)
            // Permissions are looked up by normalised origin, and a permission with no stored
            // entry shows as ASK.
            val entry =
                (normalized?.let { permissionSnapshot[it] } ?: emptyMap<Any?, Any?>()) as Map<Any?, Any?>
            // Each permission state sits in a mutable FileRef so that the row listeners, which
            // also receive the other two refs, see one another's changes. The last argument
            // selects the row: 0 location, 1 camera, 2 microphone, following the ref each listener
            // receives first.
            val ref1 = FileRef()
            ref1.value = entry[SitePermission.LOCATION] ?: PermissionState.ASK
            val ref2 = FileRef()
            ref2.value = entry[SitePermission.CAMERA] ?: PermissionState.ASK
            val ref3 = FileRef()
            ref3.value = entry[SitePermission.MICROPHONE] ?: PermissionState.ASK
            ParserContext.bindPermissions(binding, prefs, ref1, ref2, ref3)
            locationRow.setOnClickListener(
                SheetClickListener(
                    ref1,
                    prefs,
                    origin,
                    binding,
                    ref2,
                    ref3,
                    0
                )
            )
            cameraRow.setOnClickListener(
                SheetClickListener(
                    ref2,
                    prefs,
                    origin,
                    binding,
                    ref1,
                    ref3,
                    1
                )
            )
            micRow.setOnClickListener(
                SheetClickListener(
                    ref3,
                    prefs,
                    origin,
                    binding,
                    ref1,
                    ref2,
                    2
                )
            )
        }
        // The four switch listeners share the binding, prefs, working zoom holder and host, and
        // differ only in their first argument.
        desktopSwitch.setOnCheckedChangeListener(
            SiteSwitchListener(
                0,
                binding,
                prefs,
                working,
                hostLabel
            )
        )
        jsSwitch.setOnCheckedChangeListener(
            SiteSwitchListener(1, binding, prefs, working, hostLabel)
        )
        imagesSwitch.setOnCheckedChangeListener(
            SiteSwitchListener(2, binding, prefs, working, hostLabel)
        )
        blockAdsSwitch.setOnCheckedChangeListener(
            SiteSwitchListener(3, binding, prefs, working, hostLabel)
        )
        // The font buttons change the shared working zoom value, which the switch listeners also
        // receive.
        fontMinus.setOnClickListener(
            SiteFontListener(0, binding, prefs, working, hostLabel)
        )
        fontPlus.setOnClickListener(
            SiteFontListener(1, binding, prefs, working, hostLabel)
        )
        sheet.show()
    }

    /**
     * Shows exactly one of homePage and browserPage. Going home refreshes the statistics and
     * reward banner and empties webContainer, while the WebViews stay in webViews. Going to the
     * page cancels a pending banner refresh, closes any home search mode, flushes the compact
     * shortcut state and restores the title row.
     */
    fun applyHomeMode() {
        binding.homePage.visibility = if (homeShowing) View.VISIBLE else View.GONE
        binding.browserPage.visibility = if (!homeShowing) View.VISIBLE else View.GONE
        if (homeShowing) {
            fullscreen = false
            updateAdblockStats()
            updateVpnStats()
            showRewardBanner()
            updateRewardBanner()
            // Only the container's children go; the tabs keep their WebViews and can be shown
            // again without reloading.
            binding.webContainer.removeAllViews()
        } else {
            mainHandler.removeCallbacks(hideBannerTask)
            // 2 has bit 0 clear, so this is closeOmnibox(notify = false, restoreToolbar = true).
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
        if (!sessionActive) return
        // A non-http(s) URL is offered to ExternalUrlHandler first. If an app takes it, no tab is
        // created; if none does, it still opens in a background tab.
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            if (ExternalUrlHandler.open(this, url, getCurrentWebView())) return
        }
        val tab = session.createTab(url)
        // A tab the age gate opens gets no bridge of its own (getOrCreateWebView).
        tab.ageGated = entry == "age_gate"
        try {
            AnalyticsManager2.trackEvent(this, "browser_tab_created", mapOf("entry" to entry))
        } catch (e: Throwable) {
        }
        // loadIfNew = true starts loading at once even though the view is not shown, and
        // closeExtraTabs inside may discard other tabs' WebViews to stay within its limit.
        getOrCreateWebView(tab, true)
        updateTabCount()
        saveTabs()
        Toast.makeText(this, R.string.home_shortcut_opened_background, Toast.LENGTH_SHORT).show()
    }

    /**
     * Like openUrlInBackground but in the foreground: after addTab, the WebView of
     * session.currentTab() is shown, so home is left and the chrome is repainted.
     */
    fun openUrlInNewTab(url: String, entry: String) {
        if (!sessionActive) return
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            if (ExternalUrlHandler.open(this, url, getCurrentWebView())) return
        }
        session.addTab(url)
        try {
            AnalyticsManager2.trackEvent(this, "browser_tab_created", mapOf("entry" to entry))
        } catch (e: Throwable) {
        }
        homeShowing = false
        editingUrl = false
        applyHomeMode()
        showWebView(getOrCreateWebView(session.currentTab(), true))
        refreshUi()
        saveTabs()
    }

    /**
     * Makes webView the visible tab in webContainer. It moves the view in if needed, drops every
     * other child except pinned tabs' WebViews, re-adds attached tabs behind it, and pauses the
     * rest.
     */
    fun showWebView(webView: WebView) {
        val container = binding.webContainer

        // Fast path: already the only child, so only the stacking, insets and pausing are redone.
        if (container.childCount == 1 && container.getChildAt(0) === webView) {
            attachTabViews(webView)
            webView.requestApplyInsets()
            pauseOtherWebViews(webView)
            return
        }

        // A View can have only one parent; addView on a view still attached elsewhere throws
        // IllegalStateException.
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
                    // Reverse lookup by identity, since the map is keyed by tab id; a WebView with
                    // no map entry is treated as unpinned.
                    val id = webViews.entries.find { it.value === child }?.key
                    val tab = id?.let { session.findTab(it) }
                    if (tab?.pinned == true) continue
                }
                container.removeViewAt(i)
            }
        }
        // attachTabViews may add attached tabs back at index 0, underneath the visible view.
        attachTabViews(webView)
        webView.requestApplyInsets()
        pauseOtherWebViews(webView)
    }

    /**
     * Puts the page's full URL into urlInput and selects all of it, so the first typed character
     * replaces it. Home has its own search field, so this does nothing there.
     */
    fun focusUrlInput() {
        if (homeShowing) return
        editingUrl = true
        binding.urlInput.setText(session.currentTab().url)
        refreshUrlDisplay()
        binding.urlInput.requestFocus()
        val length = binding.urlInput.text?.length ?: 0
        binding.urlInput.setSelection(0, length)
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(binding.urlInput, 0)
    }

    /**
     * Fills the home ad-block card: blocked count, bytes saved and an estimated time saved, plus a
     * spoken summary.
     */
    fun updateAdblockStats() {
        val adblock = AdBlockStats.snapshot()
        val count = adblock.blockedCount
        val countStr = NumberFormat.getIntegerInstance().format(count)
        val sizeStr = TrafficFormatter.format(adblock.savedBytes)
        // Each blocked request is counted as 50 ms saved.
        val savedMs = (count * 50L).coerceAtLeast(0)
        val savedTimeStr = when {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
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
                    try {
                        // The script pauses every video and audio element in the page, and a
                        // failure on one element does not stop the others. Pinned tabs are
                        // skipped, so their media keep playing.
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
            // The shown WebView is resumed only while the activity is at least RESUMED and a page
            // is on screen, so a call made during pause or on home does not wake it.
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
        // The saved line id is matched by host against the remote line list. When none matches,
        // the name falls back to a VpnLine built from the id and the "saved line" label.
        val lineId = siteSettings.vpnLineId
        val savedLine = RemoteConfigCache.getVpnLines(this).firstOrNull { RemoteConfigCache.isSameHost(it.url, lineId) }
        val lineName = VpnLineLabel.displayName(
            this,
            savedLine ?: VpnLine(getString(R.string.settings_vpn_line_saved), lineId)
        )
        vpnPanel.secondaryValue.text = lineName
        // A cached probe result for the same host gives the latency text and its colour; without
        // one the text reads unknown.
        val probe = LatencyProbeCache.results()?.firstOrNull { RemoteConfigCache.isSameHost(it.url, lineId) }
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
            // At most one probe runs at a time. The probe only fills LatencyProbeCache, and a
            // later call of this method shows the result.
            if (job == null || !job.isActive) {
                vpnLatencyJob = lifecycleScope.launch {
                    LatencyProbeCache.probe(this@MainActivity, lineId)
                }
            }
        }
        vpnPanel.root.contentDescription = getString(R.string.home_vpn_stats_cd, lineName, latencyText, todayText, sessionText, totalText)
    }

    fun sendRecentItems(recentItems: List<*>) {
        // At most the first 30 items reach the shelf.
        val limitedItems = recentItems.take(30)
        ShelfUpdater.update(lifecycleScope, this, limitedItems)
    }

    fun updateSearchEngineIcon() {
        if (::binding.isInitialized) {
            // Once the session exists its engine wins; before that the stored global engine is
            // shown.
            val engine = if (sessionActive) session.searchEngine else siteSettings.searchEngine
            SearchEngineUi.setEngineIcon(binding.searchEngineIcon, engine)
            SearchEngineUi.setEngineIcon(binding.urlBarEngineIcon, engine)
            val desc = getString(R.string.cd_search_engine_current, getString(SearchEngineUi.getEngineName(engine)))
            binding.searchEngineIcon.contentDescription = desc
            binding.urlBarEngineIcon.contentDescription = desc
            val settings = fontSettings
            // The suggestion adapter is redrawn only when its engine actually changed.
            if (settings != null && settings.engine != engine) {
                settings.engine = engine
                settings.notifyDataSetChanged()
            }
        }
    }

    /**
     * Snapshots all tabs and hands the snapshot to DataRepository for writing on IO. Live WebView
     * titles are copied into the tabs first, and live URLs too where the tab still holds a
     * placeholder.
     */
    fun saveTabs() {
        if (!sessionActive) return
        if (sessionActive) {
            for ((id, wv) in webViews) {
                val tab = session.findTab(id) ?: continue
                val url = wv.url
                // A tab's URL is overwritten only while it is a placeholder and the WebView holds
                // a real, non-placeholder URL; a real stored URL is never replaced by the view's.
                if (url != null && !url.isBlank() && !AnalyticsState.isPlaceholderUrl(url) && AnalyticsState.isPlaceholderUrl(tab.url)) {
                    tab.url = url
                }
                val title = wv.title
                if (title != null && !title.isBlank()) {
                    tab.title = title
                }
            }
        }
        // These are new TabState copies, with the fifth field set to null, so the IO write works on
        // a fixed list rather than on the live tab objects.
        val tabSnapshot = session.tabs.map { TabState(it.id, it.url, it.title, it.incognito, null, it.pinned) }
        // currentIndex is read under the session lock, the same lock that closeTab and closeTabs
        // hold while they change it.
        val activeId = synchronized(session.lock) { session.currentIndex }
        val ds = dataRepo
        val scope = AppComponent.get().scope
        // An index of -1 is saved as 0.
        val snapshot = TabSnapshot(tabSnapshot, activeId.coerceAtLeast(0))
        // Each save gets a new generation; only the latest pending snapshot is written.
        val generation = DataRepository.saveGeneration.incrementAndGet()
        DataRepository.pendingSnapshot = snapshot
        // Launched in AppComponent's scope rather than lifecycleScope, which is cancelled when the
        // activity is destroyed, so the saves from onPause and onStop are not lost with the
        // activity.
        scope.launch(Dispatchers.IO) {
            ds.writePending(generation)
        }
    }

    /**
     * Renders the reward card from a RewardReport: claim row, month figures and progress, daily
     * text, usage and one footer message. A hidden card returns before any text is built.
     */
    fun updateRewardPanel(state: RewardReport) {
        val panel = binding.rewardBanner
        val root = panel.root
        root.visibility = if (state.cardVisible) View.VISIBLE else View.GONE
        if (!state.cardVisible) return

        val canClaim = state.claimDay != ClaimDay.NONE
        panel.claimRow.visibility = if (canClaim) View.VISIBLE else View.GONE
        panel.claimText.text = when (state.claimDay) {
            ClaimDay.NONE -> ""
            ClaimDay.DAY_2 -> getString(R.string.home_traffic_reward_claim_day2, ClaimFormatter.format(this, state.claimAmount))
            ClaimDay.DAY_3 -> getString(R.string.home_traffic_reward_claim_day3, ClaimFormatter.format(this, state.claimAmount))
        }
        // Disabled while a claim is pending, so the button cannot start a second claim.
        panel.claimButton.isEnabled = !rewardClaimPending

        // New users see a fixed welcome amount instead of their month's progress.
        panel.monthText.text = if (state.newUser) {
            getString(R.string.home_traffic_reward_new_user, ClaimFormatter.format(this, 500))
        } else {
            getString(R.string.home_traffic_reward_month, ClaimFormatter.format(this, state.monthEarned), ClaimFormatter.format(this, state.monthLimit))
        }
        // Progress is a percentage of the monthly limit: 300 earned of 1000 gives 30. A limit of 0
        // is treated as 1, so any earning then shows as 100 after clamping.
        val monthDivisor = state.monthLimit.coerceAtLeast(1)
        panel.progress.progress = ((state.monthEarned * 100L) / monthDivisor).toInt().coerceIn(0, 100)

        val hint = if (state.newUser) {
            getString(R.string.home_traffic_reward_new_user_hint, ClaimFormatter.format(this, 800))
        } else null
        // The new-user hint takes precedence; otherwise the line says browsing rewards are
        // unavailable or shows today's earnings against the daily limit.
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
                    val remaining = (state.dailyLimit - state.todayEarned).coerceAtLeast(0)
                    // With a daily limit of 100: 90 earned leaves 10 and shows the one-more
                    // footer; 80 earned leaves 20 and shows almost-there with 20; 40 earned leaves
                    // 60 and falls through to the usage check. The 10 case is tested first, so it
                    // never shows as almost-there.
                    if (remaining == 10) {
                        remainingFooter = OneMoreFooter(state.dailyLimit)
                    } else if (remaining in 1..30) {
                        remainingFooter = AlmostFooter(remaining)
                    }
                }
                // The threshold is in MB, so 500 means 524 288 000 bytes. A threshold of 0 turns
                // the over-usage footer off.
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

        // Re-arms the daily-cap notice as soon as the cap no longer applies.
        if (!state.dailyCapReached) dailyCapNoticeShown = false
        root.contentDescription = getString(R.string.home_traffic_reward_cd, ClaimFormatter.format(this, state.monthEarned), ClaimFormatter.format(this, state.todayEarned))
    }

    fun postRecentItems(items: List<*>) {
        // Only the first non-empty list posts recentItemsTask; later calls are ignored for this
        // activity's life.
        if (items.isNotEmpty() && !recentItemsPosted) {
            recentItemsPosted = true
            binding.root.post(recentItemsTask)
        }
    }

    /**
     * Decides whether the new-tab button is enabled. On home with at most one tab, a new tab is
     * allowed only when some tab holds a real page, so a lone blank tab on home gives false.
     */
    fun canAddTab(): Boolean {
        if (!sessionActive) return false
        // 在首页且最多一个标签时，只有存在非空白页的标签才允许新建
        if (session.tabs.size <= 1 && homeShowing) {
            return session.tabs.any { !AnalyticsState.isBlankPage(it.url) }
        }
        return true
    }

    /**
     * Keeps every tab marked attached in webContainer at index 0, behind the visible view, with
     * full-size params, then brings the visible view to the top. Views that sit under another
     * parent are moved here first.
     */
    private fun attachTabViews(visible: WebView) {
        if (!sessionActive) return
        val container = binding.webContainer
        val fullscreenParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        for (tab in session.tabs) {
            if (!tab.attached) continue
            val webView = webViews[tab.id] ?: continue
            if (webView === visible) continue
            val oldParent = webView.parent as? ViewGroup
            oldParent?.takeIf { it !== container }?.removeView(webView)
            if (webView.parent !== container) container.addView(webView, 0, fullscreenParams)
        }
        // bringToFront is skipped when the visible view is already the last child, avoiding a
        // needless re-layout.
        if (visible.parent === container &&
            container.getChildAt(container.childCount - 1) !== visible
        ) {
            visible.bringToFront()
        }
    }

    /**
     * True only while the activity is alive and the session is both active and initialised.
     */
    private val isReady: Boolean
        get() = !isFinishing && !isDestroyed && sessionActive && ::session.isInitialized

    /**
     * Repaints everything that depends on the current tab: omnibox, back and forward buttons,
     * engine icon, tab count, and, on a page, favicon and title, then the menu.
     */
    fun refreshUi() {
        if (!sessionActive) return
        val tab = session.currentTab()
        updateOmniboxForTab()
        updateNavButtons()
        updateSearchEngineIcon()
        updateTabCount()
        if (!homeShowing) {
            updateThumbnail(tab)
            refreshUrlDisplay()
        }
        if (::browserMenu.isInitialized) updateBrowserMenu()
    }

    /**
     * The last tab is never closed; closing it shows home instead. Otherwise the current index is
     * read under the lock and handed to closeTab.
     */
    fun closeCurrentTab() {
        if (!sessionActive || homeShowing) return
        if (session.tabs.size <= 1) {
            showHomePage()
            return
        }
        val i = synchronized(session.lock) { session.currentIndex }
        closeTab(i)
    }

    /**
     * Syncs every toggle tile with the effective settings. On home the URL is null, so global
     * settings apply.
     */
    fun updateBrowserMenu() {
        if (!::browserMenu.isInitialized) return
        val url = if (sessionActive && !homeShowing) session.currentTab().url else null
        val settings = resolveSiteSettings(url)

        browserMenu.setToggle(NavigationEvent.DESKTOP, settings.desktopMode, R.string.menu_desktop_mode_on, R.string.menu_desktop_mode)
        val isDark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        browserMenu.setToggle(NavigationEvent.NIGHT, isDark, R.string.menu_grid_night_on, R.string.menu_grid_night)
        browserMenu.setToggle(NavigationEvent.FULLSCREEN, fullscreen && !homeShowing, R.string.menu_grid_fullscreen_on, R.string.menu_grid_fullscreen)
        browserMenu.setToggle(NavigationEvent.IMAGES, settings.loadImages, R.string.menu_grid_images, R.string.menu_grid_images_off)
        browserMenu.setToggle(NavigationEvent.JAVASCRIPT, settings.javaScriptEnabled, R.string.menu_grid_js_on, R.string.menu_grid_js)
        browserMenu.setToggle(
            NavigationEvent.ADBLOCK,
            run {
                // 每域开关：全局广告过滤开启 且 当前域不在每域黑名单中 才显示"已开启"
                val ss = siteSettings
                // With a URL, ad blocking shows as on only when it is enabled globally and the
                // host is not in adBlockWhitelist; without a URL the global flag alone decides.
                // Example: enabled globally with the host whitelisted shows off.
                ss.adBlockEnabled && url?.let { !DomainMatcher.matches(
                    AnalyticsState.domainOf(it), ss.adBlockWhitelist) } ?: ss.adBlockEnabled
            },
            R.string.menu_grid_adblock_on,
            R.string.menu_grid_adblock
        )

        // A backoff whose last host is "proxy_port" is not shown as node trouble here; onResume
        // applies the same test before its snackbar.
        val dnsInBackoff = NetworkErrorBackoff.isBackedOff() && NetworkErrorBackoff.lastHost != "proxy_port"

        // 安全 DNS 按钮：切换中=主题色，退避=红色，其余=默认文字色
        val switching = nodeSwitching
        val dnsView = browserMenu.getItemView(NavigationEvent.SECURE_DNS)
        if (dnsView != null) {
            val icon = dnsView.findViewById<ImageView>(R.id.menu_action_icon)
            val label = dnsView.findViewById<TextView>(R.id.menu_action_label)
            val primary = MaterialColors.getColor(dnsView.context, R.attr.colorPrimary, Color.BLACK)
            val textPrimary = MaterialColors.getColor(dnsView.context, android.R.attr.textColorPrimary, Color.BLACK)
            val textSecondary = MaterialColors.getColor(dnsView.context, android.R.attr.textColorSecondary, Color.GRAY)
            // Switching wins over backoff, which wins over the default look.
            if (switching) {
                icon.setColorFilter(primary)
                label.setTextColor(primary)
                label.setText(R.string.menu_grid_node_switching)
            } else if (dnsInBackoff) {
                icon.setColorFilter(0xFFD32F2F.toInt())
                label.setTextColor(0xFFD32F2F.toInt())
                label.setText(R.string.menu_grid_node_trouble)
            } else {
                icon.setColorFilter(textPrimary)
                label.setTextColor(textSecondary)
                label.setText(R.string.menu_grid_secure_dns)
            }
        }

        updateTranslationState()
        updateUpdateBadge()
    }

    /**
     * Removes one tab, shows whichever tab becomes current, destroys the closed tab's WebView and
     * its saved state, then repaints and saves.
     */
    private fun closeTab(index: Int) {
        if (index < 0 || index >= session.tabs.size) return
        editingUrl = false
        val tabId = session.tabs[index].id
        val removed = synchronized(session.lock) {
            val list = session.tabs
            // Re-checked under the lock, which refuses the last tab and an index that became
            // stale.
            if (list.size <= 1 || index !in list.indices) false
            else {
                list.removeAt(index)
                // Worked examples: tabs A B C with current 2, closing 0 leaves B C, and 2 >= size
                // 2 moves current to 1 (C). With four tabs and current 1, closing 0 moves current
                // to 0, still the same tab.
                if (session.currentIndex >= list.size) session.currentIndex = list.size - 1
                else if (index < session.currentIndex) session.currentIndex--
                true
            }
        }
        if (!removed) return

        // Removes the files kept for the closed tab id.
        FileCleaner.cleanTabs(listOf(tabId))
        activeTabIds.remove(tabId)

        val tab = session.currentTab()
        if (!homeShowing) {
            val wv = getOrCreateWebView(tab, false)
            val pendingUrl = tab.url
            // A view just created without loading has no URL yet, so the tab's URL is loaded here.
            if (wv.url.isNullOrBlank()) loadUrlInView(wv, pendingUrl)
            showWebView(wv)
        } else updateOmniboxForTab()
        // Discarded after the new current tab is on screen, with false so no saved state is kept
        // for a tab that no longer exists.
        discardWebView(tabId, false)
        refreshUi()
        saveTabs()  // 删除后立即持久化
    }

    /**
     * The buttons are dimmed to 0.38 alpha rather than disabled, so they still receive taps.
     */
    private fun updateNavButtons() {
        val wv = getCurrentWebView()
        val canBack = !homeShowing && wv?.canGoBack() == true
        val canForward = !homeShowing && wv?.canGoForward() == true
        binding.btnBack.alpha = if (canBack) 1f else 0.38f
        binding.btnForward.alpha = if (canForward) 1f else 0.38f
    }

    /**
     * Applies the effective settings of url to this WebView: debugging, cookies, JavaScript,
     * storage, zoom, images, text zoom, night mode and user agent.
     */
    private fun WebView.configureWebView(url: String?) {
        val s = resolveSiteSettings(url)

        val isDebug = s.webContentsDebugging
        try {
            // This setting is static and process-wide, so the last configured tab's site decides
            // it for every WebView.
            WebView.setWebContentsDebuggingEnabled(isDebug)
        } catch (e: RuntimeException) {
            Log.w("WebViewConfigurator", "setWebContentsDebuggingEnabled($isDebug) failed (WebView data dir lock?)", e)
        }

        val wv = this

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(wv, true)
        }

        // 内核配置
        wv.settings.apply {
            @Suppress("SetJavaScriptEnabled") javaScriptEnabled = s.javaScriptEnabled
            domStorageEnabled = true
            databaseEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
            // Scripts cannot open windows on their own, while windows opened through user action
            // are still supported by the multiple-window setting.
            setJavaScriptCanOpenWindowsAutomatically(false)  // 禁止脚本自动打开窗口
            setSupportMultipleWindows(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE  // 混合内容兼容模式
            mediaPlaybackRequiresUserGesture = false  // 允许媒体自动播放
            // 分站开关
            loadsImagesAutomatically = s.loadImages
            blockNetworkImage = !s.loadImages
            // resolveSiteSettings has already rounded the value, and rounding again leaves it
            // unchanged: 120 gives 125 / 10 * 10 = 120.
            textZoom = ((s.textZoom + 5) / 10 * 10).coerceIn(50, 200)  // round to nearest 10, clamped to 50..200
            // Removes the web-search item from the text selection menu.
            disabledActionModeMenuItems = WebSettings.MENU_ITEM_WEB_SEARCH

            val isNightSys = (wv.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
            // Algorithmic darkening is preferred; the older force-dark switch is used only where
            // it is the sole feature available. Both follow the system night mode.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                // A WebView that reports the feature but lacks its provider (as under Robolectric) throws here.
                runCatching { WebSettingsCompat.setAlgorithmicDarkeningAllowed(this, isNightSys) }
            } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                @Suppress("DEPRECATION")
                WebSettingsCompat.setForceDark(
                    this,
                    if (isNightSys) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF
                )
            }

            // 桌面模式使用真实 Chrome UA；手机模式保留系统 WebView UA
            val baseUa = WebSettings.getDefaultUserAgent(wv.context)
            // Desktop mode sends a fixed desktop Chrome user agent; mobile mode derives its agent
            // from the platform default.
            if (s.desktopMode) {
                val chromeUa = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
                UserAgentSetup.configure(this, chromeUa, false)
                userAgentString = UserAgents.forDesktop(chromeUa)
            } else {
                // 移动模式：保留平台 UA
                UserAgentSetup.configure(this, baseUa, true)
                userAgentString = UserAgents.forMobile(baseUa)
            }
        }

        // 配置 nestedScrolling（手势操作基础）
        wv.isNestedScrollingEnabled = true

        // The listener returns the insets untouched, so the WebView does not apply them itself.
        wv.setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener { _, insets -> insets })
        wv.requestApplyInsets()
    }

    /**
     * Rebuilds the tab sheet list and its buttons. It prunes the selection to existing tabs and
     * leaves selection mode when one tab or none remains. isPrivate here means selection mode.
     */
    fun updateTabList() {
        // 清理已关闭标签的选中 ID
        activeTabIds.retainAll(session.tabs.map { it.id }.toSet())
        // 退出选择模式
        if (isPrivate && session.tabs.size <= 1) {
            resetPendingPrompts()
        }

        // Each item's current flag compares its index with currentIndex under the session lock.
        val tabData = session.tabs.mapIndexed { index, tab ->
            TabListItem(
                tab.id,
                tab.title,
                tab.url,
                index,
                synchronized(session.lock) { index == session.currentIndex },
                tab.thumbnail
            )
        }
        (binding.tabListRecycler.adapter as? TabListAdapter)?.let { adapter ->
            val isPriv = isPrivate
            val selected = activeTabIds.toSet()
            val oldList = adapter.items
            val modeChanged = adapter.selectionMode != isPriv
            val sameSelection = adapter.selectedIds == selected

            adapter.selectionMode = isPriv
            adapter.selectedIds = selected

            // 仅关闭了一个标签时用局部刷新，其余情况全量刷新
            if (!modeChanged && sameSelection && oldList.size == tabData.size + 1) {
                val newIds = tabData.map { it.id }
                val removedIndex = oldList.indexOfFirst { it.id !in newIds }
                val remainingIds = oldList.map { it.id }.filterIndexed { i, _ -> i != removedIndex }
                if (removedIndex >= 0 && remainingIds == newIds) {
                    adapter.items = tabData
                    adapter.notifyItemRemoved(removedIndex)
                    tabData.forEachIndexed { i, item ->
                        val old = oldList.getOrNull(if (i < removedIndex) i else i + 1)
                        if (old == null || old.active != item.active || old.index != item.index) {
                            adapter.notifyItemChanged(i)
                        }
                    }
                } else {
                    adapter.items = tabData
                    adapter.notifyDataSetChanged()
                }
            } else {
                adapter.items = tabData
                adapter.notifyDataSetChanged()
            }
        } ?: run {
            binding.tabListRecycler.adapter = TabListAdapter(
                tabData,
                { switchToTab(it) },
                { index, _ ->
                    // The last tab is not removed: closing it goes home, as closeCurrentTab does.
                    if (session.tabs.size <= 1) showHomePage() else closeTab(index)
                    updateTabList()
                },
                { tab, index ->
                    binding.tabListRecycler.adapter?.let { adapter ->
                        (adapter as TabListAdapter).toggleSelected(tab.id)
                        MenuActionHandler(this, 9).invoke(tab)
                        binding.tabListRecycler.adapter?.notifyItemChanged(index)
                    }
                },
                { tab -> MenuActionHandler(this, 8).invoke(tab) }
            )
        }

        val count = session.tabs.size
        binding.tabListCount.text = getString(R.string.tab_list_title_count, count)
        val canAdd = canAddTab()
        val hasMultiple = count > 1
        val isPriv = isPrivate
        binding.btnNewTab.isEnabled = canAdd && !isPriv
        binding.btnClearTabs.isEnabled = hasMultiple && !isPriv
        binding.btnNewTab.visibility = if (isPriv) View.GONE else View.VISIBLE
        binding.btnClearTabs.visibility = if (isPriv) View.GONE else View.VISIBLE

        // 选择模式 UI（有选中项时启用关闭按钮）
        val n = activeTabIds.size
        binding.btnSelectMode.isEnabled = hasMultiple || isPriv
        binding.btnSelectMode.text = getString(if (isPriv) R.string.tab_cancel_select else R.string.tab_select)
        binding.buttonTabSheetCloseOthers.visibility = if (isPriv) View.GONE else View.VISIBLE
        binding.btnCloseSelected.visibility = if (isPriv) View.VISIBLE else View.GONE
        binding.btnCloseSelected.isEnabled = n > 0
        binding.btnCloseSelected.text = getString(R.string.tab_close_selected, n)
    }

    /**
     * 根据容器高度扣除上下边距、Tab 栏、地址栏与底部按钮区后，
     * 计算最近搜索列表的最大高度（不低于 120dp）。
     */
    fun adjustSheetMaxHeight(topInset: Int, bottomInset: Int) {
        // Worked numbers at density 2: parent 1600, top inset 50, bottom 30, an unmeasured toolbar
        // counted as 96, omnibox 144 and button zone 144 leave 1136 px. If only 100 px were left,
        // the minimum of 240 px would be used; with nothing left, the height stays as it was.
        val parent = binding.addressBar.parent as? View ?: return
        val parentH = parent.height
        if (parentH <= 0) return

        val density = resources.displayMetrics.density
        // Tab 栏与地址栏的实际高度，尚未测量时按默认值估算
        val tabBarH = binding.toolbar.height.takeIf { it > 0 } ?: (48 * density).toInt()
        val omniboxH = binding.urlInput.parent.let { (it as? View)?.height }
            ?.takeIf { it > 0 } ?: (72 * density).toInt()
        // 底部按钮区预留高度
        val buttonZoneH = (72 * density).toInt()

        val available = parentH - topInset - bottomInset - tabBarH - omniboxH - buttonZoneH
        if (available > 0) {
            val minH = (120 * density).toInt()
            binding.recentSearchList.maxHeight = if (available < minH) minH else available
        }
    }

    /**
     * Hides the banner when no reward repository can be built. Otherwise a coroutine asks whether
     * the feature is on and refreshes the card only then.
     */
    fun updateRewardBanner() {
        val banner: View = binding.rewardBanner.root
        val repository = rewardRepository
        if (repository == null) {
            banner.visibility = View.GONE
            return
        }
        lifecycleScope.launch {
            val visible = repository.isFeatureEnabled()
            binding.rewardBanner.root.visibility = if (visible) View.VISIBLE else View.GONE
            // The card's figures, claim row and footer come from the stored reward state.
            if (visible) RewardUiLambda.refreshStatus(this@MainActivity, repository)
        }
    }

    /**
     * The extras are removed from the intent after reading, so handling the same Intent object
     * again does not focus the banner a second time.
     */
    fun handleRewardIntent(intent: Intent?) {
        if (intent != null && intent.getBooleanExtra("extra_traffic_reward_focus", false)) {
            rewardFocus = true
            pendingUrl2 = intent.getStringExtra("extra_traffic_reward_type")
            intent.removeExtra("extra_traffic_reward_focus")
            intent.removeExtra("extra_traffic_reward_type")
            if (sessionActive) updateRewardBanner()
        }
    }

    /**
     * Translation state belongs to the current tab only while a page is shown; on home both flags
     * are false.
     */
    fun updateTranslationState() {
        if (!::browserMenu.isInitialized) return
        val tabId = if (sessionActive && !homeShowing) session.currentTab().id else null
        val isTranslated = tabId?.let { translationManager.tabs[it] }?.status == TranslationStatus.TRANSLATED
        val isBusy = tabId != null && translationManager.isBusy(tabId)
        lifecycleScope.launch {
            browserMenu.updateTranslationState(isTranslated, isBusy)
        }
    }

    fun copyToClipboard(s: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("url", s))
        // From Android 13 the system shows its own copy confirmation, so the toast would duplicate
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(this, R.string.link_copied, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The badge shows when the advertised version code is above a fixed floor and above the last
     * one the user saw. Example: available 50 and seen 48 shows it; seen 50 hides it.
     */
    fun updateUpdateBadge() {
        val prefs = applicationContext.getSharedPreferences("app_update_badge", MODE_PRIVATE)
        val available = prefs.getInt("available_version_code", 0)
        val seen = prefs.getInt("seen_version_code", 0)
        val showUpdate = available > 46 && available > seen
        if (::binding.isInitialized) {
            binding.updateBadge.visibility = if (showUpdate) View.VISIBLE else View.GONE
        }
        // 同步菜单中“检查更新”项上的角标
        if (::browserMenu.isInitialized) {
            browserMenu.getItemView(NavigationEvent.CHECK_UPDATE)?.let { view ->
                ViewLookup.findChild(view, R.id.menu_action_badge)?.visibility =
                    if (showUpdate) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 加载已保存的快捷方式列表，未取到时返回备用列表
     */
    suspend fun loadMenuItems(): List<ShortcutItem>? =
        ShelfUpdater.loadItems(this) ?: fallbackList

    /**
     * 读取菜单布局并应用到 BrowserMenu：
     * 首次执行时把安全 DNS 移入可见列表（位于广告拦截之后），
     * 音乐功能关闭时隐藏对应菜单项。
     */
    suspend fun applyDnsSettings() {
        if (!::browserMenu.isInitialized) return
        // Each key is read once with first(), taking the current stored value rather than
        // collecting updates.
        val visibleRaw = settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_VISIBLE] ?: "" }.first()
        val hiddenRaw = settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_HIDDEN] ?: "" }.first()
        var layout = MenuLayouts.parse(visibleRaw, hiddenRaw)

        val migrated = settingsRepo.dataStore.data.map { it[SettingsRepository.SECURE_DNS_MIGRATED] ?: false }.first()
        if (!migrated) {
            val secureDns = NavigationEvent.SECURE_DNS
            val original = layout
            // The layout is left as is when SECURE_DNS is already visible, or when it is neither
            // hidden nor a default item. Example: visible X ADBLOCK Y with SECURE_DNS hidden
            // becomes X ADBLOCK SECURE_DNS Y with nothing hidden.
            val updated = if (original.visibleItems.contains(secureDns) ||
                !original.hiddenItems.contains(secureDns) && !MenuLayouts.defaultItems.contains(secureDns)
            ) {
                original
            } else {
                val visible = ArrayList(original.visibleItems)
                val hidden = ArrayList(original.hiddenItems)
                hidden.remove(secureDns)
                val adblockIndex = visible.indexOf(NavigationEvent.ADBLOCK).takeIf { it >= 0 }
                if (adblockIndex != null) {
                    visible.add(adblockIndex + 1, secureDns)
                } else {
                    visible.add(secureDns)
                }
                MenuLayout(visible, hidden)
            }

            if (updated != original) {
                layout = updated
                // 仅当已保存过自定义布局时才写回，否则沿用原布局
                val hasSaved =
                    settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_VISIBLE] ?: "" }.first().isNotBlank() ||
                        settingsRepo.dataStore.data.map { it[SettingsRepository.MENU_HIDDEN] ?: "" }.first().isNotBlank()
                // Without a saved custom layout nothing is written and the parsed layout stays in
                // use.
                if (hasSaved) {
                    val visibleText = layout.visibleItems.joinToString(",") { it.name }
                    val hiddenText = layout.hiddenItems.joinToString(",") { it.name }
                    settingsRepo.dataStore.edit { prefs ->
                        prefs[SettingsRepository.MENU_VISIBLE] = visibleText
                        prefs[SettingsRepository.MENU_HIDDEN] = hiddenText
                    }
                } else {
                    layout = original
                }
            }

            // The flag is set in both branches, so the move is attempted once per install whether
            // or not it was written.
            settingsRepo.dataStore.edit { it[SettingsRepository.SECURE_DNS_MIGRATED] = true }
        }

        // 音乐功能开关
        val musicFeatureEnabled = applicationContext.getSharedPreferences("music_feature", MODE_PRIVATE)
            .getBoolean("enabled", true)

        // Items are filtered by enum ordinal; only the ordinal in the music case depends on the
        // music_feature preference, and every other item is kept.
        val items = layout.visibleItems.filter { item ->
            when (item.ordinal) {
                16, 28, 30 -> true
                32 -> musicFeatureEnabled
                else -> true
            }
        }

        browserMenu.setItems(items)
        updateBrowserMenu()
    }

    /**
     * 获取当前页面信息（URL + 标题），仅限 http/https 页面
     */
    fun getCurrentPage(): Pair<String, String>? {
        if (sessionActive && !homeShowing) {
            val tab = session.currentTab()
            // Internal pages and non-http(s) schemes give null, so sharing or bookmarking gets
            // only real web pages; a blank title falls back to the URL.
            if (!AnalyticsState.isInternalUrl(tab.url)) {
                val url = tab.url
                if (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) {
                    val title = tab.title.ifBlank { url }
                    return Pair(url, title)
                }
            }
        }
        return null
    }

    /** 解析 Tab 显示标题（回退链：标题 → 传入文本或 URL → 默认文案），单行展示 */
    fun resolveTabTitle(tab: TabState, defaultTitle: String?): String {
        val raw = tab.title.takeIf { it.isNotBlank() }
            ?: (defaultTitle ?: tab.url).takeIf { it.isNotBlank() }
            ?: getString(R.string.untitled_tab)
        return raw.replace('\n', ' ').trim()
    }

    /** 获取当前活跃 Tab 的 WebView */
    fun getCurrentWebView(): WebView? {
        if (!sessionActive) return null
        val tab = session.currentTab()
        // The get touches the access-ordered map, so the current tab counts as most recently used
        // when closeExtraTabs chooses what to evict.
        return webViews[tab.id]
    }

    // ===== 书签合并 =====

    /**
     * 将已保存的快捷方式与官方推荐条目合并（按规范化键或 URL 匹配）；
     * 未取到已保存列表时改用本地书签。
     *
     * @param officialItems 官方推荐条目
     * @return 合并后的条目列表，限制为 30 条
     */
    suspend fun mergeBookmarks(officialItems: List<ShortcutItem>): List<ShortcutItem> {
        // The saved shortcut list from ShelfUpdater is used when available; official entries only
        // enrich matching items and are not appended.
        val webItems = ShelfUpdater.loadItems(this)
        if (webItems != null) {
            val merged = if (officialItems.isEmpty()) {
                webItems
            } else {
                val officialByKey = officialItems.mapNotNull { item ->
                    KeyNormalizer.normalize(item.id)?.let { key -> key to item }
                }.toMap()
                val officialByUrl = officialItems.associateBy { item ->
                    UrlStrings.simplify(item.url, item.url).trimEnd('/').lowercase(Locale.ROOT)
                }
                webItems.map { webItem ->
                    val category = webItem.category
                    val key = KeyNormalizer.normalize(webItem.id)
                    val officialItem = key?.let { officialByKey[it] }
                        ?: officialByUrl[UrlStrings.simplify(webItem.url, webItem.url).trimEnd('/').lowercase(Locale.ROOT)]
                    if (officialItem != null) {
                        // On a match the official id and icon win, the web item's timestamp wins,
                        // a non-user category becomes "official", and pinned is kept if either
                        // side is pinned.
                        webItem.copy(
                            id = KeyNormalizer.normalize(officialItem.id) ?: webItem.id,
                            iconUrl = officialItem.iconUrl ?: webItem.iconUrl,
                            timestamp = webItem.timestamp ?: officialItem.timestamp,
                            category = if (category != "user") "official" else category,
                            pinned = webItem.pinned || officialItem.pinned,
                        )
                    } else {
                        webItem
                    }
                }
            }
            return merged.take(30)
        }

        // 本地书签转换为用户快捷方式
        val localBookmarks = dataRepo.bookmarkDao.getAll()
        val userItems = localBookmarks.mapNotNull { bm ->
            if (AnalyticsState.isInternalUrl(bm.url)) null
            else ShortcutItem(
                ShelfUpdater.titleFor(bm.url),
                bm.title,
                bm.url,
                null,
                null,
                "user",
                false,
            )
        }

        return userItems.take(30)
    }

    /**
     * Shows the banner at once, then posts one refresh that may hide it again. Removing first
     * collapses repeated calls into a single pending refresh.
     */
    fun showRewardBanner() {
        binding.rewardBanner.root.visibility = View.VISIBLE
        mainHandler.removeCallbacks(hideBannerTask)
        mainHandler.post(hideBannerTask)
    }

    /**
     * Destroys a tab's WebView. Its live URL and title are written back into the tab first, and
     * with saveStateForHistory its state is kept in iconCache so the tab can be rebuilt later.
     * Without a WebView, only the cached state is dropped, and only when not saving.
     */
    fun discardWebView(tabId: String, saveStateForHistory: Boolean) {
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

            // The tab's URL is replaced only while it is internal and the view shows a real page.
            if (!wUrl.isNullOrBlank() && !AnalyticsState.isInternalUrl(wUrl) && AnalyticsState.isInternalUrl(existingTab.url)) {
                existingTab.url = wUrl
            }

            if (!wTitle.isNullOrBlank()) {
                if (existingTab.title.isBlank()) {
                    existingTab.title = wTitle
                } else if (AnalyticsState.isInternalUrl(existingTab.url) || urlsMatch(wUrl, existingTab.url)) {
                    existingTab.title = wTitle
                }
            }
        }

        val currentUrl = wv.url
        if (saveStateForHistory) {
            val currentTab = session.findTab(tabId)
            // State is saved only when it belongs to the tab's page, or when the tab is gone or
            // internal, so that a later restore does not bring back another page.
            val isTargetPage = currentTab == null ||
                AnalyticsState.isInternalUrl(currentTab.url) ||
                (!currentUrl.isNullOrBlank() && !AnalyticsState.isInternalUrl(currentUrl) && urlsMatch(currentUrl, currentTab.url))

            if (isTargetPage) {
                val b = Bundle()
                val wb = wv.saveState(b)
                if (wb != null) {
                    // Removing before the put makes the entry newest in the access-ordered map.
                    // Example: with 8 entries and a new ninth, the loop drops the oldest key once.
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

        // Teardown order: detach, pause media, pause, stop loading, release translation, remove
        // the JS bridge and chrome client, and destroy last. The destroyed view is already out of
        // webViews and must not be used again.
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
        wv.removeJavascriptInterface("IkunAgeGate")
        wv.webChromeClient = null
        wv.destroy()
    }

    /**
     * Runs a launcher shortcut action and returns whether the intent was one. A warm search
     * shortcut opens the search UI at once; a cold one only sets pendingSearchShortcut.
     */
    fun handleShortcutIntent(intent: Intent?, isColdStart: Boolean): Boolean {
        when (intent?.action) {
            ACTION_SHORTCUT_HISTORY -> {
                startActivity(Intent(this, HistoryActivity::class.java))
                return true
            }
            ACTION_SHORTCUT_SEARCH -> {
                if (!isColdStart && sessionActive) {
                    updateToolbar()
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

    /**
     * Starts a fresh suggestion render for input, cancelling the previous one. The "search with
     * engine" row is offered only for non-empty text that does not look like a URL.
     */
    fun updateOmniboxSuggestions(input: String) {
        if (!sessionActive) return
        searchJob?.cancel()
        val query = input.trim()
        val recentTitle = getString(R.string.omnibox_section_recent)
        val recommendTitle = getString(R.string.omnibox_section_recommend)
        val searchHint = if (query.isNotEmpty() && !AnalyticsState.looksLikeUrl(query)) {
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
    fun resolveSiteSettings(url: String?): SiteSettings {
        // Per-site values override the globals field by field. Text zoom comes only from the site
        // entry; without one it is 100, whatever the global value. Example: a site zoom of 87
        // gives 92 / 10 * 10 = 90.
        val site = url?.let { SiteSettingsStore.get(this, AnalyticsState.domainOf(it)) }
        val defaults = siteSettings
        val loadImages = site?.loadImages ?: defaults.loadImages
        val javaScriptEnabled = site?.javaScriptEnabled ?: defaults.javaScriptEnabled
        val desktopMode = site?.desktopMode ?: defaults.desktopMode
        val zoom = (site?.textZoom ?: 100) + 5
        return defaults.copy(
            javaScriptEnabled = javaScriptEnabled,
            loadImages = loadImages,
            desktopMode = desktopMode,
            textZoom = (zoom / 10 * 10).coerceIn(50, 200)
        )
    }

    /**
     * Like onAddressEntered, but for a picked row: searches are recorded and tracked with entry
     * "selection", then the resolved URL goes through navigateTo.
     */
    fun submitOmniboxSelection(input: String) {
        val query = input.trim()
        if (query.isEmpty()) return
        if (!AnalyticsState.looksLikeUrl(query)) {
            lifecycleScope.launch(Dispatchers.IO) {
                recordSearchHistory(query)
            }
            val engine = session.searchEngine
            val params = mapOf("entry" to "selection", "engine_id" to engine.id)
            try {
                AnalyticsManager2.trackEvent(this, "browser_search_submitted", params)
            } catch (e: Throwable) {
                // Analytics failures must not block the search
            }
        }
        navigateTo(AnalyticsState.resolveInput(query, session.searchEngine), "other")
    }

    /**
     * Leaves the omnibox editing state. restoreToolbar also restores the toolbar and web
     * container, hides the suggestion list and stops its job. The typed text is cleared only when
     * the omnibox was active or focused and keepOmniboxText is off.
     */
    fun closeOmnibox(notify: Boolean, restoreToolbar: Boolean) {
        val wasActive = inputBlocked
        inputBlocked = false
        if (restoreToolbar) {
            binding.toolbar.visibility = View.VISIBLE
            searchJob?.cancel()
            binding.suggestionList.visibility = View.GONE
            binding.webContainer.visibility = View.VISIBLE
            editingUrl = false
        }
        refreshUrlDisplay()
        if (wasActive || binding.urlInput.isFocused) {
            binding.urlInput.clearFocus()
            if (restoreToolbar && homeShowing) {
                binding.homePage.requestFocus()
            }
            if (!keepOmniboxText) {
                binding.urlInput.setText("")
            }
        }
        if (notify) {
            clearSuggestions()
        }
    }

    fun sharePage(url: String, title: String?) {
        val body = url
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, body)
            // The subject is added only for a non-blank title; the body is the bare URL.
            if (!title.isNullOrBlank()) putExtra(Intent.EXTRA_SUBJECT, title)
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_page)))
    }

    /**
     * Opens find-in-page on the shown page, routing match counts to FindResultListener; home or no
     * WebView gives a toast instead.
     */
    fun performPageAction() {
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

    /**
     * When the home shortcut adapter is in compact mode, its items are sent to the shelf and it
     * returns to full mode. Any pending save snackbar is dismissed and forgotten.
     */
    fun flushPendingSession() {
        val snapshot = adapter ?: return
        if (snapshot.compact) {
            sendRecentItems(snapshot.items)
            if (snapshot.compact) {
                snapshot.compact = false; snapshot.notifyDataSetChanged()
            }
        }
        val snackbar = pendingSaveTask
        pendingSaveTask = null
        snackbar?.dismiss()
    }

    /**
     * Suggests the network page when ECH connections run into trouble. Example: shown at 100 000
     * ms, a call at 130 000 is ignored and one at 160 000 shows again.
     */
    fun showEchTroubleSnackbar() {
        if (isFinishing || !::binding.isInitialized) return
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
        // Anchored above the bottom bar while that bar is visible, so the bar does not cover the
        // snackbar.
        if (binding.bottomBar.visibility == View.VISIBLE) snackbar.setAnchorView(binding.bottomBar)

        snackbar.show()
        echSnackbar = snackbar
    }

    /**
     * Leaves tab selection mode and forgets the chosen tabs.
     */
    fun resetPendingPrompts() {
        isPrivate = false
        activeTabIds.clear()
    }

    fun showTrafficRewardSheet() {
        // The sheet opens only while the reward card is visible.
        val outcome = layoutConfig.takeIf { it.cardVisible } ?: return
        bottomSheet?.dismiss()
        val dlg = BottomSheetDialog(this)
        val rootView = layoutInflater.inflate(R.layout.sheet_traffic_reward, null, false)
        with(SheetTrafficRewardBinding.bind(rootView)) {
            switchRewardReminder.isChecked = outcome.reminderEnabled
            switchRewardReminder.setOnCheckedChangeListener(ToggleListener(this@MainActivity))
            textRewardSheetSummary.text = getString(
                R.string.home_traffic_reward_sheet_summary,
                ClaimFormatter.format(this@MainActivity, outcome.totalEarned),
                Formatter.formatFileSize(this@MainActivity, TrafficStats.snapshot().let { it.totalUp + it.totalDown }),
                ClaimFormatter.format(this@MainActivity, ((outcome.totalEarned * 1048576L - TrafficStats.snapshot().let { it.totalUp + it.totalDown }).coerceAtLeast(0L) / 1048576L).toInt())
            )
            // An empty ledger shows the empty text; otherwise one "amount · type" line per entry.
            val lines = if (outcome.ledger.isEmpty()) getString(R.string.home_traffic_reward_ledger_empty)
                else outcome.ledger.joinToString("\n") { "${ClaimFormatter.format(this@MainActivity, it.amountMb)} · ${it.rewardType}" }
            textRewardSheetLedger.text = lines
        }
        dlg.setContentView(rootView)
        dlg.setOnDismissListener { bottomSheet = null }
        bottomSheet = dlg; dlg.show()
    }

    /**
     * Each key press and each touch-down records user activity with ActivityTracker before normal
     * dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            ActivityTracker.updateActiveTime()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            ActivityTracker.updateActiveTime()
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Returns the tab's existing WebView, or builds, configures, registers and optionally loads a
     * new one. A new view's saved state in iconCache is restored once. If that restore brought
     * back a page other than the tab's, the tab's URL is loaded instead.
     */
    fun getOrCreateWebView(tab: TabState, loadIfNew: Boolean): WebView {
        val tabId = tab.id
        webViews[tabId]?.let { return it }
        return BrowserWebView(this, null, android.R.attr.webViewStyle).apply {
            onSelectionSearch = ::openSearchUrlInNewTab
            configureWebView(tab.url)
            // File access is turned off for tab WebViews.
            settings.setAllowFileAccess(false)
            val callback = ::onTabUiUpdateFromClient
            val historyCallback = ::onHistoryCommit
            // The client reports UI changes and history commits for this tab id back to
            // onTabUiUpdateFromClient and onHistoryCommit.
            webViewClient = BrowserWebViewClient(session, tabId, callback, historyCallback)

            val ageGated = tab.ageGated
            // Tabs opened by the age gate get AgeGateHelper installed instead of the IkunAgeGate
            // bridge that other tabs receive.
            if (!ageGated) {
                val bridge = AgeGateJsBridge(tabId, ::onAgeGateOpenBackground)
                addJavascriptInterface(bridge, "IkunAgeGate")
            } else AgeGateHelper.install(this)
            webChromeClient = BrowserChromeClient(this@MainActivity)
            setDownloadListener(BrowserDownloadListener(this@MainActivity))
            val feedback = TouchFeedback(this@MainActivity)
            val onLong = CallbackDispatcher2(tab, 18)
            // Last touch position, used by the long-click handler
            val coords = FloatArray(2) { 0f }
            setOnTouchListener(TouchListener(coords, onLong))
            setOnLongClickListener(ItemLongClickListener(this, feedback, coords))
        }.also { tabWebView ->
            webViews[tabId] = tabWebView
            // A view created while the activity is resumed is resumed at once, since onResume ran
            // before it existed.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) tabWebView.onResume()
            val saved = iconCache.remove(tabId)
            val restored = if (saved != null) tabWebView.restoreState(saved) != null else false
            if (restored && !AnalyticsState.isInternalUrl(tab.url)) {
                // The restored page is not the tab's page: load the tab's URL instead
                val restoredUrl = tabWebView.url
                // Only a restore that landed elsewhere is overridden; a restored page matching the
                // tab's URL keeps its history and scroll state.
                if (restoredUrl.isNullOrBlank() || AnalyticsState.isInternalUrl(restoredUrl) || !urlsMatch(restoredUrl, tab.url)) {
                    loadUrlInView(tabWebView, tab.url)
                    closeExtraTabs(tabId)
                    // A return from inside the inline also block leaves getOrCreateWebView itself,
                    // after the same closeExtraTabs call as the normal path.
                    return tabWebView
                }
            }
            // With loadIfNew false and nothing restored, the caller is expected to load the URL,
            // as closeTab and openUrl do.
            if (!restored && loadIfNew) loadUrlInView(tabWebView, tab.url)
            // Runs after the new view is in webViews, so the limit counts it, and its own id is
            // always kept.
            closeExtraTabs(tabId)
        }
    }

    /**
     * On home the omnibox is emptied; on a page it shows the tab's URL and, outside editing, the
     * title row shows the tab title.
     */
    fun updateOmniboxText() {
        val tab = session.currentTab()
        if (!keepOmniboxText) {
            if (homeShowing) {
                binding.urlInput.setText("")
            } else {
                binding.urlInput.setText(tab.url)
                binding.urlInput.setText(tab.url)
            }
        }
        if (!homeShowing && !editingUrl) {
            binding.urlText.text = resolveTabTitle(tab, tab.url)
        }
    }

    /**
     * Shows home over the current tab without closing it: the find bar, tab sheet and menu close,
     * the container empties, and the chrome is repainted for home.
     */
    fun showHomePage() {
        hideFindBar()
        homeShowing = true
        editingUrl = false
        hideToolbar()
        updateChromeVisibility()
        if (::browserMenu.isInitialized) browserMenu.dismiss()
        binding.webContainer.removeAllViews()
        updateOmniboxText()
        updateBrowserMenu()
        applyHomeMode()
        updateNavButtons()
        updateTabCount()
    }

    /**
     * Pull-to-refresh works only on a real, non-internal page URL. Turning it off also stops a
     * refresh indicator still spinning.
     */
    fun updatePullToRefresh() {
        val url = if (sessionActive && !homeShowing) session.currentTab().url else null
        val enabled = !homeShowing && !url.isNullOrBlank() && !AnalyticsState.isInternalUrl(url)
        binding.swipeRefresh.isEnabled = enabled
        if (!enabled) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    // ===================== 输入输出 =====================

    /** 按当前界面状态收起软键盘 */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token is taken from the view that owns input in the current state; all three views
        // share the activity window.
        val focus = when {
            homeShowing -> binding.searchInput
            editingUrl -> binding.urlInput
            else -> binding.root
        }
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /** 惰性获取流量奖励仓库并缓存,创建失败时返回 null */
    val rewardRepository: TrafficRewardRepository?
        get() = bottomBarHost ?: runCatching {
            val db: TrafficRewardDatabase = BrowserApp.instance.rewardDatabase
            TrafficRewardRepository(db).also { bottomBarHost = it }
        }.getOrNull()

    /**
     * Stops both suggestion jobs, hides both lists and empties the adapter in place, so stale rows
     * cannot reappear.
     */
    fun clearSuggestions() {
        loadJob?.cancel(null)
        searchJob?.cancel()
        binding.suggestionList.visibility = View.GONE
        binding.recentSearchList.visibility = View.GONE
        fontSettings?.let { mixedRowAdapter ->
            (mixedRowAdapter.items as ArrayList<*>).clear()
            @Suppress("UNCHECKED_CAST") (mixedRowAdapter.items as ArrayList<Any>).addAll(emptyList())
            mixedRowAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Caps live WebViews at 3, discarding least recently used tabs first with their state saved.
     * Kept always: activeTabId, the current tab, keep-alive tabs that have loaded, and the tab of
     * the container's top child. Example: 5 views with 2 kept ids evicts the 2 oldest others.
     */
    fun closeExtraTabs(activeTabId: String) {
        if (!sessionActive) return
        val keepIds = (
            setOf<String>().toMutableSet().apply {
                add(activeTabId)
                add(session.currentTab().id)
                session.tabs.forEach { tab ->
                    if (tab.keepAlive && tab.loaded) add(tab.id)
                }
                // getUrlForView returns a tab id, not a URL, and null when the top child is not a
                // tab's WebView.
                getUrlForView(binding.webContainer.getChildAt(binding.webContainer.childCount - 1) as? WebView)
                    ?.let { add(it) }
            }
            )

        while (webViews.size > 3) {
            // Stops when every remaining view is protected, so more than 3 may stay alive.
            val victim = webViews.keys.firstOrNull { it !in keepIds } ?: break
            discardWebView(victim, true)
        }
    }

    fun hideFindBar() {
        // Returns early when the find bar is already closed and the flag is clear.
        if (!addressBarFocused && binding.findBar.visibility != View.VISIBLE) return
        addressBarFocused = false
        binding.findBar.visibility = View.GONE
        binding.findInput.setText("")
        binding.findResultCount.setText("")
        // Clears the highlighted matches on the page.
        getCurrentWebView()?.clearMatches()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.findInput.windowToken, 0)
    }

    /**
     * Returns true for every ACTION_WEB_SEARCH, even with an empty query, so the caller treats the
     * intent as consumed. Runs of whitespace collapse to one space and the query is cut to 500
     * characters.
     */
    fun handleWebSearchIntent(intent: Intent): Boolean {
        val query = if (intent.action == Intent.ACTION_WEB_SEARCH) {
            whitespaceRegex.replace((intent.getStringExtra(SearchManager.QUERY) ?: "").trim(), " ").take(500)
        } else null
        if (query == null) return false
        if (query.isNotEmpty()) submitSearch(query)
        return true
    }

    /**
     * Closes the tab sheet instantly and ends selection mode. The shared scrim stays while the
     * browser menu is showing.
     */
    fun hideToolbar() {
        resetPendingPrompts()
        lastBackPressTime = 0L
        binding.tabBottomSheet.apply {
            animate().cancel()
            visibility = View.GONE
            translationY = 0f
        }
        if (!browserMenu.isShowing()) binding.tabSheetScrim.visibility = View.GONE
    }

    /**
     * Opens the tab sheet instantly, cancelling any running animation and resetting alpha and
     * translation.
     */
    fun showToolbar() {
        lastBackPressTime = SystemClock.elapsedRealtime() + 450L
        binding.tabSheetScrim.visibility = View.VISIBLE
        binding.tabBottomSheet.apply {
            animate().cancel()
            visibility = View.VISIBLE
            alpha = 1f
            translationY = 0f
        }
    }

    fun updateThumbnail(tab: TabState) {
        // A tab without a thumbnail shows a stock system icon.
        tab.thumbnail?.let { binding.pageFavicon.setImageBitmap(it) }
            ?: binding.pageFavicon.setImageResource(android.R.drawable.ic_menu_mapmode)
    }

    fun updateTabCount() {
        if (!sessionActive) return
        // Shows at least 1, matching the one home tab that always remains.
        binding.tabCount.text = session.tabs.size.coerceAtLeast(1).toString()
    }

    // ===================== 站点数据 =====================

    fun startAdLoad() {
        // Skipped while the shortcut adapter is compact; the grid is built on IO from
        // loadTopSites.
        if (!sessionActive || adapter?.compact == true) return
        lifecycleScope.launch(Dispatchers.IO) { HomeGridLoader.show(this@MainActivity, loadTopSites()) }
    }

    fun loadTopSites(): List<SiteItem> {
        // Remote sites come first, and the bundled default_sites.json is read only when the remote
        // list is empty. Any read or parse error gives an empty list.
        val remote = RemoteConfigCache.loadDefaultSites(this)
            .map {
                SiteItem(
                    uuid = KeyNormalizer.normalizeUuid(it.uuid) ?: ShelfUpdater.titleFor(it.url),
                    title = it.title,
                    url = it.url,
                    icon = it.icon,
                    id = it.id,
                    assetTag = "official",
                    ageGateEnabled = it.ageGateEnabled
                )
            }
        if (remote.isNotEmpty()) return remote
        return runCatching {
            JSONArray(assets.open("default_sites.json").bufferedReader().use { it.readText() }).let { arr ->
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    val url = o.getString("url")
                    SiteItem(
                        uuid = KeyNormalizer.normalizeUuid(
                            o.optString("uuid", "").trim().takeIf { it.isNotEmpty() }
                        ) ?: ShelfUpdater.titleFor(url),
                        title = o.optString("title", ""),
                        url = url,
                        icon = o.optString("icon", "").takeUnless { it.isBlank() },
                        id = o.optLong("id", 0L).takeIf { it > 0 },
                        assetTag = "official",
                        ageGateEnabled = o.optBoolean("age_gate_enabled", false)
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    // ===================== WebView =====================

    fun openUrl(url: String) {
        PageLoadTimer.startTime = SystemClock.elapsedRealtime()
        homeShowing = false
        editingUrl = false
        applyHomeMode()
        // The old tab URL's domain is taken before the tab is overwritten, so the check below can
        // tell whether the site changes.
        val site = AnalyticsState.domainOf(session.currentTab().url)
        val tab = session.currentTab().apply { this.url = url }
        val wv = getOrCreateWebView(tab, false)
        // A page of another site loads with that site's settings (onPageStarted sees the tab already there).
        if (AnalyticsState.domainOf(url) != site) wv.configureWebView(url)
        loadUrlInView(wv, url)
        showWebView(wv)
        refreshUi()
        saveTabs()
    }

    /**
     * Pauses the page's media, then loads. Only http(s) requests carry the app's Accept-Language
     * header; other schemes load without extra headers.
     */
    fun loadUrlInView(wv: WebView, url: String) {
        // 先暂停页内的视频/音频,再加载新页
        try {
            wv.evaluateJavascript(
                "(function(){var list=document.querySelectorAll('video,audio');for(var i=0;i<list.length;i++){try{list[i].pause();}catch(e){}}})();",
                null
            )
        } catch (e: Exception) {
            Log.w("WebViewMedia", "evaluateJavascript 失败", e)
        }
        // 仅 http(s) 才带 Accept-Language 请求头
        val scheme = Uri.parse(url).scheme?.lowercase()
        if (scheme == "http" || scheme == "https") {
            wv.loadUrl(url, mapOf("Accept-Language" to LanguageHelper.acceptLanguage(this)))
        } else {
            wv.loadUrl(url)
        }
    }

    // 返回该 WebView 对应的标签 id,无则 null
    fun getUrlForView(wv: WebView?): String? =
        wv?.let { view -> webViews.entries.firstOrNull { it.value === view }?.key }

    /**
     * Only matters during fullscreen page video. A configuration change can bring the system bars
     * back, so they are hidden again here and in the overlay's host window, and the popup and
     * video container are laid out anew.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (customView == null) return
        window.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController?.apply {
                    hide(android.view.WindowInsets.Type.systemBars())
                    // Swiping from an edge shows the bars briefly without leaving immersive mode.
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
        addressSuggestions?.apply {
            requestApplyInsets()
            hostActivity()?.window?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    insetsController?.apply {
                        hide(android.view.WindowInsets.Type.systemBars())
                        systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
            }
        }
        overlayPopup?.takeIf { it.isShowing }?.update(
            -1, -1
        )
        customView?.let { fullscreenContainer ->
            fullscreenContainer.elevation = 0f
            FullscreenVideoContainer.applyFullscreenLayout(fullscreenContainer)
        }
    }

    /**
     * Builds the screen by hand, wires listeners, creates the repositories and translation
     * manager, takes over pending URLs and intents, and launches the startup coroutine last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        settingsRepo = SettingsRepository(applicationContext)
        super.onCreate(savedInstanceState)
        backHandler = SitePermissionManager(this, MenuActionHandler(this, 0))
        // The content draws behind the system bars; the insets listeners below pad the tab sheet,
        // scrim and menu overlay.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Every required view is looked up by id. If one is absent, Diagnostics.fail reports it
        // and onCreate returns, leaving binding unassigned.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        val bottomNav = ViewLookup.findChild(view, R.id.bottom_nav) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.bottom_nav))
        val browserHeader = ViewLookup.findChild(view, R.id.browser_header) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.browser_header))
        val menuOverlay = ViewLookup.findChild(view, R.id.browser_menu_overlay)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.browser_menu_overlay))
        val menuGrid = ViewLookup.findChild(menuOverlay, R.id.browser_menu_grid) as GridLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + menuOverlay.resources.getResourceName(R.id.browser_menu_grid))
        val menuClose = ViewLookup.findChild(menuOverlay, R.id.button_browser_menu_close) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + menuOverlay.resources.getResourceName(R.id.button_browser_menu_close))
        val menuExit = ViewLookup.findChild(menuOverlay, R.id.button_browser_menu_exit) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + menuOverlay.resources.getResourceName(R.id.button_browser_menu_exit))
        val menuRoot = menuOverlay as LinearLayout
        val browserMenuBinding = MenuOverlayBinding(menuRoot, menuGrid, menuClose, menuExit)
        val browserPanel = ViewLookup.findChild(view, R.id.browser_panel) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.browser_panel))
        val browserSearchPill = ViewLookup.findChild(view, R.id.browser_search_pill) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.browser_search_pill))
        val buttonBrowserSearchEngine = ViewLookup.findChild(view, R.id.button_browser_search_engine) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_browser_search_engine))
        val buttonExitPageFullscreen = ViewLookup.findChild(view, R.id.button_exit_page_fullscreen) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_exit_page_fullscreen))
        val buttonFindClose = ViewLookup.findChild(view, R.id.button_find_close) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_find_close))
        val buttonFindNext = ViewLookup.findChild(view, R.id.button_find_next) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_find_next))
        val buttonFindPrev = ViewLookup.findChild(view, R.id.button_find_prev) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_find_prev))
        val buttonHomeQr = ViewLookup.findChild(view, R.id.button_home_qr) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_home_qr))
        val buttonHomeSearchBack = ViewLookup.findChild(view, R.id.button_home_search_back) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_home_search_back))
        val buttonHomeSearchEngine = ViewLookup.findChild(view, R.id.button_home_search_engine) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_home_search_engine))
        val buttonNavBack = ViewLookup.findChild(view, R.id.button_nav_back) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_nav_back))
        val buttonNavForward = ViewLookup.findChild(view, R.id.button_nav_forward) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_nav_forward))
        val buttonNavHome = ViewLookup.findChild(view, R.id.button_nav_home) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_nav_home))
        // Required by the layout but not kept in the binding
        ViewLookup.findChild(view, R.id.button_nav_menu) as ImageButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_nav_menu))
        val buttonTabSheetCloseAll = ViewLookup.findChild(view, R.id.button_tab_sheet_close_all) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_tab_sheet_close_all))
        val buttonTabSheetCloseOthers = ViewLookup.findChild(view, R.id.button_tab_sheet_close_others) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_tab_sheet_close_others))
        val buttonTabSheetCloseSelected = ViewLookup.findChild(view, R.id.button_tab_sheet_close_selected) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_tab_sheet_close_selected))
        val buttonTabSheetNew = ViewLookup.findChild(view, R.id.button_tab_sheet_new) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_tab_sheet_new))
        val buttonTabSheetSelect = ViewLookup.findChild(view, R.id.button_tab_sheet_select) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.button_tab_sheet_select))
        val editFindQuery = ViewLookup.findChild(view, R.id.edit_find_query) as EditText?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.edit_find_query))
        val editUrlHome = ViewLookup.findChild(view, R.id.edit_url_home) as EditText?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.edit_url_home))
        val editUrlTop = ViewLookup.findChild(view, R.id.edit_url_top) as EditText?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.edit_url_top))
        val findBar = ViewLookup.findChild(view, R.id.find_bar) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.find_bar))
        val frameNavMenu = ViewLookup.findChild(view, R.id.frame_nav_menu) as FrameLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.frame_nav_menu))
        val frameTabs = ViewLookup.findChild(view, R.id.frame_tabs) as FrameLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.frame_tabs))
        val fullscreenContainer = ViewLookup.findChild(view, R.id.fullscreen_container) as FullscreenVideoContainer?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.fullscreen_container))
        val adblockStatsView = ViewLookup.findChild(view, R.id.home_adblock_stats)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_adblock_stats))
        val statBlocked = ViewLookup.findChild(adblockStatsView, R.id.text_home_stat_blocked) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + adblockStatsView.resources.getResourceName(R.id.text_home_stat_blocked))
        val statSaved = ViewLookup.findChild(adblockStatsView, R.id.text_home_stat_saved) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + adblockStatsView.resources.getResourceName(R.id.text_home_stat_saved))
        val statTime = ViewLookup.findChild(adblockStatsView, R.id.text_home_stat_time) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + adblockStatsView.resources.getResourceName(R.id.text_home_stat_time))
        // The ad-block card's three texts feed updateAdblockStats as primary, secondary and
        // tertiary values.
        val adblockStats = StatsBinding(adblockStatsView as LinearLayout, statBlocked, statSaved, statTime)
        val homeBrowseContent = ViewLookup.findChild(view, R.id.home_browse_content) as PullToSearchScrollView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_browse_content))
        val homePanel = ViewLookup.findChild(view, R.id.home_panel) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_panel))
        ViewLookup.findChild(view, R.id.home_search_pill) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_search_pill))
        val homeSearchRow = ViewLookup.findChild(view, R.id.home_search_row) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_search_row))
        val homeTopBar = ViewLookup.findChild(view, R.id.home_top_bar) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_top_bar))
        val trafficRewardView = ViewLookup.findChild(view, R.id.home_traffic_reward)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_traffic_reward))
        val rewardClaimButton = ViewLookup.findChild(trafficRewardView, R.id.button_traffic_reward_claim) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.button_traffic_reward_claim))
        val rewardClaimLayout = ViewLookup.findChild(trafficRewardView, R.id.layout_traffic_reward_claim) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.layout_traffic_reward_claim))
        ViewLookup.findChild(trafficRewardView, R.id.layout_traffic_reward_summary) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.layout_traffic_reward_summary))
        val rewardMonthProgress = ViewLookup.findChild(trafficRewardView, R.id.progress_traffic_reward_month) as LinearProgressIndicator?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.progress_traffic_reward_month))
        val rewardClaimTitle = ViewLookup.findChild(trafficRewardView, R.id.text_traffic_reward_claim_title) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.text_traffic_reward_claim_title))
        val rewardDaily = ViewLookup.findChild(trafficRewardView, R.id.text_traffic_reward_daily) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.text_traffic_reward_daily))
        val rewardFooter = ViewLookup.findChild(trafficRewardView, R.id.text_traffic_reward_footer) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.text_traffic_reward_footer))
        val rewardHeadline = ViewLookup.findChild(trafficRewardView, R.id.text_traffic_reward_headline) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.text_traffic_reward_headline))
        ViewLookup.findChild(trafficRewardView, R.id.text_traffic_reward_title) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.text_traffic_reward_title))
        val rewardUsage = ViewLookup.findChild(trafficRewardView, R.id.text_traffic_reward_usage) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.text_traffic_reward_usage))
        val trafficReward = TrafficRewardBinding(
            trafficRewardView as LinearLayout, rewardClaimButton, rewardClaimLayout,
            rewardMonthProgress, rewardClaimTitle, rewardDaily, rewardFooter, rewardHeadline,
            rewardUsage,
        )
        val vpnStatsView = ViewLookup.findChild(view, R.id.home_vpn_stats)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_vpn_stats))
        val vpnLatency = ViewLookup.findChild(vpnStatsView, R.id.text_home_vpn_latency) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + vpnStatsView.resources.getResourceName(R.id.text_home_vpn_latency))
        val vpnLine = ViewLookup.findChild(vpnStatsView, R.id.text_home_vpn_line) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + vpnStatsView.resources.getResourceName(R.id.text_home_vpn_line))
        val vpnTraffic = ViewLookup.findChild(vpnStatsView, R.id.text_home_vpn_traffic) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + vpnStatsView.resources.getResourceName(R.id.text_home_vpn_traffic))
        // The same StatsBinding shape is reused for the VPN card, where the primary value is the
        // latency.
        val vpnStats = StatsBinding(vpnStatsView as LinearLayout, vpnLatency, vpnLine, vpnTraffic)
        val mainColumn = ViewLookup.findChild(view, R.id.main_column) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.main_column))
        val navMenuUpdateBadge = ViewLookup.findChild(view, R.id.nav_menu_update_badge)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.nav_menu_update_badge))
        val pageFavicon = ViewLookup.findChild(view, R.id.page_favicon) as ImageView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.page_favicon))
        val progressBar = ViewLookup.findChild(view, R.id.progress_bar) as ProgressBar?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.progress_bar))
        val recyclerHomeShortcuts = ViewLookup.findChild(view, R.id.recycler_home_shortcuts) as SafeRecyclerView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_home_shortcuts))
        val recyclerOmniboxBrowser = ViewLookup.findChild(view, R.id.recycler_omnibox_browser) as SafeRecyclerView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_omnibox_browser))
        val recyclerOmniboxHome = ViewLookup.findChild(view, R.id.recycler_omnibox_home) as SafeRecyclerView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_omnibox_home))
        val recyclerTabSheet = ViewLookup.findChild(view, R.id.recycler_tab_sheet) as SafeRecyclerView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.recycler_tab_sheet))
        val tabBottomSheet = ViewLookup.findChild(view, R.id.tab_bottom_sheet) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.tab_bottom_sheet))
        val tabSheetHeader = ViewLookup.findChild(view, R.id.tab_sheet_header) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.tab_sheet_header))
        val tabSheetScrim = ViewLookup.findChild(view, R.id.tab_sheet_scrim)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.tab_sheet_scrim))
        val tabSheetTitle = ViewLookup.findChild(view, R.id.tab_sheet_title) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.tab_sheet_title))
        val textFindCount = ViewLookup.findChild(view, R.id.text_find_count) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.text_find_count))
        ViewLookup.findChild(view, R.id.text_home_title) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.text_home_title))
        val textPageTitle = ViewLookup.findChild(view, R.id.text_page_title) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.text_page_title))
        val textTabCount = ViewLookup.findChild(view, R.id.text_tab_count) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.text_tab_count))
        val webContainer = ViewLookup.findChild(view, R.id.web_container) as FrameLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.web_container))
        val webSwipeRefresh = ViewLookup.findChild(view, R.id.web_swipe_refresh) as SwipeRefreshLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.web_swipe_refresh))
        binding = MainBinding(
            view as CoordinatorLayout, bottomNav, browserHeader, browserMenuBinding,
            browserPanel, browserSearchPill, buttonBrowserSearchEngine, buttonExitPageFullscreen,
            buttonFindClose, buttonFindNext, buttonFindPrev, buttonHomeQr,
            buttonHomeSearchBack, buttonHomeSearchEngine, buttonNavBack, buttonNavForward,
            buttonNavHome, buttonTabSheetCloseAll, buttonTabSheetCloseOthers, buttonTabSheetCloseSelected,
            buttonTabSheetNew, buttonTabSheetSelect, editFindQuery, editUrlHome, editUrlTop,
            findBar, frameNavMenu, frameTabs, fullscreenContainer,
            adblockStats, homeBrowseContent, homePanel, homeSearchRow, homeTopBar,
            trafficReward, vpnStats, mainColumn, navMenuUpdateBadge, pageFavicon, progressBar,
            recyclerHomeShortcuts, recyclerOmniboxBrowser, recyclerOmniboxHome, recyclerTabSheet,
            tabBottomSheet, tabSheetHeader, tabSheetScrim, tabSheetTitle,
            textFindCount, textPageTitle, textTabCount, webContainer,
            webSwipeRefresh,
        )
        setContentView(binding.root)

        val shelf = lifecycleScope

        val uiHandler = Handler(Looper.getMainLooper())
        val translator = TextTranslator()
        // The manager's scope is lifecycleScope, so its coroutines stop when the activity is
        // destroyed.
        val manager = TranslationManager(0)
        manager.context = applicationContext
        manager.scope = shelf
        manager.settingsRepo = settingsRepo
        manager.translator = translator
        manager.tabs = ConcurrentHashMap()
        manager.jobs = ConcurrentHashMap()
        manager.handler = uiHandler
        translationManager = manager
        manager.shutDown = MenuActionHandler(this, 1)
        translationManager.resetScreenshot = MenuActionHandler(this, 2)
        ViewSetup.apply(this, binding.mainColumn)

        val database: AppDatabase = AppComponent.get().database()
        dataRepo = DataRepository(this, database)
        historyRepo = dataRepo
        // Take over a URL that was handed in before this activity was created
        val storedUrl = PendingUrlStore.pendingUrl
        PendingUrlStore.pendingUrl = null
        if (storedUrl != null) {
            pendingUrl = storedUrl
            isLoading = false
        }
        // Shortcuts and web searches are handled only on a fresh launch; recreation with saved
        // state does not run them again.
        val firstStart = savedInstanceState == null
        val fromShortcut = firstStart && handleShortcutIntent(intent, true)
        // A WEB_SEARCH launch is searched once the session is active (parked in pendingUrl).
        if (firstStart) handleWebSearchIntent(intent)
        handleRewardIntent(intent)
        binding.buttonHomeQr.setOnClickListener(MainActivityClickListener(this, 1))
        binding.adblockStats.root.setOnClickListener(MainActivityClickListener(this, 2))
        binding.vpnStats.root.setOnClickListener(MainActivityClickListener(this, 3))
        (binding.rewardBanner.root as LinearLayout).setOnClickListener(MainActivityClickListener(this, 4))
        (binding.rewardBanner.claimButton as MaterialButton).setOnClickListener(MainActivityClickListener(this, 5))
        // The home cards are filled once before the session exists and refreshed later by
        // applyHomeMode and onResume.
        updateAdblockStats()
        updateVpnStats()
        updateRewardBanner()
        val navBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_nav_height)
        binding.tabBottomSheet.setOnApplyWindowInsetsListener(
            InsetsListenerAdapter(NavInsetsHandler(this, navBarHeight, 0))
        )
        binding.tabSheetScrim.setOnApplyWindowInsetsListener(
            InsetsListenerAdapter(NavInsetsHandler(this, navBarHeight, 1))
        )
        // Requested straight away so the first layout already has insets.
        binding.tabBottomSheet.requestApplyInsets()
        binding.tabSheetScrim.requestApplyInsets()
        binding.tabBottomSheet.addOnLayoutChangeListener(LayoutChangeHandler(this, navBarHeight))
        binding.tabSheetScrim.setOnClickListener(MainActivityClickListener(this, 7))
        MessageBuilder.attach(binding.tabListRecycler)
        binding.btnNewTab.setOnClickListener(MainActivityClickListener(this, 8))
        binding.btnClearTabs.setOnClickListener(MainActivityClickListener(this, 9))
        binding.buttonTabSheetCloseOthers.setOnClickListener(MainActivityClickListener(this, 10))
        binding.btnSelectMode.setOnClickListener(MainActivityClickListener(this, 11))
        binding.btnCloseSelected.setOnClickListener(MainActivityClickListener(this, 12))
        (binding.browserMenuOverlay.root as LinearLayout).setOnApplyWindowInsetsListener(
            InsetsListenerAdapter(InsetsHandler(this, 1))
        )
        (binding.browserMenuOverlay.root as LinearLayout).requestApplyInsets()
        browserMenu = BrowserMenu(binding, MenuActionHandler(this, 6), MenuActionHandler(this, 7))

        binding.buttonExitPageFullscreen.setOnClickListener(MainActivityClickListener(this, 24))

        binding.homeBrowseContent.apply {
            canPull         = MainActivityAction(this@MainActivity, 6)
            onPullToSearch  = MainActivityAction(this@MainActivity, 7)
        }
        binding.swipeRefresh.apply {
            setColorSchemeColors(MaterialColors.getColor(this, R.attr.colorPrimary))
            setOnRefreshListener(RefreshHandler(this@MainActivity, 4))
            setOnChildScrollUpCallback(RefreshHandler(this@MainActivity, 5))
            updatePullToRefresh()
        }

        // System back goes through NavigationTarget, bound to this activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, NavigationTarget(this, 2))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Requested on every creation on Android 13 and later, through the platform request
            // with code 0.
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                0
            )
        }
        // Launched last, so the startup coroutine sees the binding, the repositories and any
        // pending URL already in place. It receives whether this start came from a launcher
        // shortcut.
        lifecycleScope.launch { mainStartupCoroutine(this@MainActivity, fromShortcut) }
    }

    /**
     * Drops the global ECH listeners, stops jobs and snackbars, cancels the active and queued site
     * permission requests, and destroys every WebView without keeping saved state.
     */
    override fun onDestroy() {
        if (EchDirectFallback.stateListener != null) {
            EchDirectFallback.stateListener = null
        }
        if (EchDirectFallback.fallbackListener != null) {
            EchDirectFallback.fallbackListener = null
        }

        loadJob?.cancel()
        echSnackbar?.dismiss()
        echSnackbar = null
        sessionActive = false
        customViewShown = false

        if (this::binding.isInitialized) {
            binding.root.removeCallbacks(delayedSyncTask)
        }

        val manager = backHandler
        if (manager != null) {
            val queue = manager.queue
            manager.dialog?.setOnCancelListener(null)
            manager.dialog?.dismiss()
            manager.dialog = null
            // A permission request still outstanding is marked for reset, so a result arriving
            // later is not applied.
            if (manager.permissionPending) {
                manager.resetPending = true
            }
            val active = manager.pendingRequest
            manager.pendingRequest = null
            // The queue is copied and cleared before the copies are cancelled, so cancelling does
            // not touch a queue still being read.
            val queued = queue.toList()
            queue.clear()
            if (active != null) {
                SitePermissionManager.cancelRequest(active)
            }
            queued.forEach { SitePermissionManager.cancelQueued(it as QueuedPermissionRequest) }
        }

        // The keys are copied first because discardWebView removes from webViews during the loop.
        webViews.keys.toList().forEach { discardWebView(it, false) }
        iconCache.clear()
        super.onDestroy()
    }

    /**
     * Order matters: the reward focus, then a pending ad prefetch URL, then shortcuts, web
     * searches, and finally a URL extracted from the intent. The first that applies ends the
     * handling.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleRewardIntent(intent)

        val prefetchUrl = Logger.pendingAdPrefetch
        Logger.pendingAdPrefetch = null
        if (prefetchUrl != null) {
            // Before the session exists the URL waits in pendingUrl; isLoading false means it
            // loads as a URL.
            if (!sessionActive) {
                pendingUrl = prefetchUrl
                isLoading = false
                return
            }
            loadUrl(prefetchUrl, false)
            return
        }

        // Shortcut takes precedence over URL extraction
        if (handleShortcutIntent(intent, false)) return
        if (handleWebSearchIntent(intent)) return

        val url = extractIntentUrl(intent) ?: return
        if (!sessionActive) {
            pendingUrl = url
            // A shared text is marked so that, once loaded, it can become a search.
            isLoading = intent.action == Intent.ACTION_SEND
            return
        }
        loadUrl(url, intent.action == Intent.ACTION_SEND)
    }

    /**
     * Pauses every WebView, pausing its media first, releases the download callback if still held,
     * and saves tabs. A pending banner refresh is cancelled.
     */
    override fun onPause() {
        mainHandler.removeCallbacks(hideBannerTask)
        webViews.values.forEach { wv ->
            // Pause any playing media before pausing the WebView
            try {
                wv.evaluateJavascript(
                    "(function(){var list=document.querySelectorAll('video,audio');" +
                        "for(var i=0;i<list.length;i++){try{list[i].pause();}catch(e){}}})();",
                    null
                )
            } catch (e: Exception) {
                android.util.Log.w("WebViewMedia", "evaluateJavascript 失败", e)
            }
            wv.onPause()
        }
        if (unnamed.DownloadCoordinator.callback === this) unnamed.DownloadCoordinator.callback = null
        saveTabs()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The listeners are global, so they are set on every resume and cleared in onDestroy.
        EchDirectFallback.stateListener = Runnable { updateBrowserMenu() }
        EchDirectFallback.fallbackListener = Runnable { showEchTroubleSnackbar() }
        unnamed.DownloadCoordinator.callback = this

        if (NetworkErrorBackoff.isBackedOff() &&
            NetworkErrorBackoff.lastHost != "proxy_port"
        ) {
            showEchTroubleSnackbar()
        }

        // Match the system bar icon colour to the current night mode.
        val isDark = (resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        val window = window
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Light bar icons on a light theme and dark ones in night mode.
        insetsController.isAppearanceLightStatusBars = !isDark
        insetsController.isAppearanceLightNavigationBars = !isDark

        if (sessionActive) {
            // 恢复可见 WebView 的 JS / 渲染能力
            if (!homeShowing) getCurrentWebView()?.onResume()
            // Tabs marked visible are resumed as well, not just the shown one.
            webViews.forEach { (id, wv) -> if (session.findTab(id)?.isVisible == true) wv.onResume() }
        }

        // Home-only refreshes: the shortcut grid, both statistic cards and the reward banner.
        if (sessionActive && homeShowing) {
            startAdLoad()
            updateAdblockStats()
            updateVpnStats()
            showRewardBanner()
            updateRewardBanner()
        }
        if (!sessionActive) return
        lifecycleScope.launch {
            warmupEchSession()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered while started; onStop clears it.
        HostActivityRegistry.host = MainHostCallbacks(this)
    }

    override fun onStop() {
        HostActivityRegistry.host = null
        pendingRequests?.dismiss()
        pendingRequests = null
        // The visible flag is cleared and tabs are saved even if onPause already saved them.
        isVisible = false
        saveTabs()
        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (!sessionActive) return
        // Only the critical levels act: interception caches are cleared and every WebView but the
        // current tab's is discarded with its state saved.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            // 严重内存压力：清空缓存 + 释放非当前标签的 WebView
            InterceptCache.clearAll()
            val activeId = session.currentTab().id
            webViews.keys.toList().filter { it != activeId }.forEach { discardWebView(it, true) }
        }
    }

    /**
     * Starts an automatic filter update with the given filters plus the enabled built-in lists. It
     * returns early for builds with ad rules, incognito, or a local rules file already present,
     * and when the merged list is empty.
     */
    suspend fun syncAdBlockFilters(filters: List<Filter>) {
        if (buildHasAdRules) return
        if (settingsRepo.dataStore.data.map { it.incognito }.first()) return
        if (FilterUpdater.getIkunFile(this).isFile) {
            settingsRepo.useLocalRules()
            return
        }
        // An unreadable stored list falls back to the bundled lists.
        val blockLists = runCatching { BlockLists.read(this) }.getOrNull()
            ?: BlockLists.bundled()
        val ruleFilters = blockLists
            ?.filters
            ?.filter { it.enabled }
            ?.map { entity -> entity.toFilter().copy(isBuiltin = true) }
            ?: emptyList()
        val merged = mergeFilters(filters, ruleFilters)
        if (merged.isEmpty()) return
        // The update itself is started on the main thread.
        withContext(Dispatchers.Main) {
            FilterUpdater.runUpdate(
                this@MainActivity, merged, trigger = "auto",
            )
        }
    }

    /**
     * Returns false only when a non-http(s) URL was taken by an external app; every other URL
     * opens in the current tab.
     */
    fun handleUrlInput(url: String): Boolean {
        if (!url.startsWith("http://", ignoreCase = true) &&
            !url.startsWith("https://", ignoreCase = true) &&
            ExternalUrlHandler.open(this, url, getCurrentWebView())
        ) return false
        openUrl(url)
        return true
    }

    /**
     * Starts a new tab showing home. The container is emptied and extra WebViews are trimmed
     * around the new current tab.
     */
    fun openNewTab(entry: String) {
        session.selectTab(null)
        runCatching {
            AnalyticsManager2.trackEvent(this, "browser_tab_created", mapOf("entry" to entry))
        }
        homeShowing = true
        editingUrl = false
        hideFindBar()
        // 2 has bit 0 clear, so this is closeOmnibox(notify = false, restoreToolbar = true).
        applyFullscreenFlag(this, 2)
        binding.webContainer.removeAllViews()
        closeExtraTabs(session.currentTab().id)
        updateOmniboxForTab()
        applyHomeMode()
        startAdLoad()
        refreshUi()
        saveTabs()
    }

    /**
     * Ends fullscreen page video: the overlay and popup go, the container empties and stops
     * keeping the screen on, orientation and system bars are restored, and the page is told the
     * view is hidden.
     */
    fun hideCustomView() {
        val cb = customViewCallback
        val customViewPopup = overlayPopup
        overlayPopup = null
        addressSuggestions?.release()
        (addressSuggestions?.parent as? ViewGroup)?.removeView(addressSuggestions)
        addressSuggestions = null
        // Dismissed on a posted runnable, after the overlay view has already been removed.
        binding.root.post { customViewPopup?.dismiss() }
        customView?.let { binding.videoContainer.removeView(it) }
        binding.videoContainer.setKeepScreenOn(false)
        binding.videoContainer.visibility = android.view.View.GONE
        customView = null
        customViewCallback = null
        requestedOrientation = savedOrientation

        // Show the system bars again.
        val window = window
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.show(android.view.WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = 0
        }
        // The page is told last, after the app-side state is reset.
        cb?.onCustomViewHidden()
        val rootWebView = getCurrentWebView()
        rootWebView?.let {
            // 退出网页自定义视图后恢复原生视频控制栏
            try {
                // The script clears the page's hide-controls flag, removes the controls property
                // override and its MutationObserver, and restores each video's saved controls
                // state in the document, its readable iframes and shadow roots.
                it.evaluateJavascript(
                    "(function(){" +
                        "function eachVideo(r,fn){" +
                        "if(!r||!fn)return;" +
                        "var a=r.getElementsByTagName?r.getElementsByTagName('video'):[];" +
                        "for(var i=0;i<a.length;i++)fn(a[i]);" +
                        "var f=r.getElementsByTagName?r.getElementsByTagName('iframe'):[];" +
                        "for(var i=0;i<f.length;i++){" +
                        "try{var d=f[i].contentDocument||(f[i].contentWindow&&f[i].contentWindow.document);eachVideo(d,fn);}catch(e){}}" +
                        "try{var all=r.querySelectorAll?r.querySelectorAll('*'):[];" +
                        "for(var j=0;j<all.length;j++){if(all[j].shadowRoot)eachVideo(all[j].shadowRoot,fn);}}catch(e){}}" +
                        "function hideVideoControls(v){" +
                        "if(!v)return;" +
                        "if(typeof v.__ikunOrigControls==='undefined'){v.__ikunOrigControls=!!v.controls||v.hasAttribute('controls');}" +
                        "try{if(window.__ikunOrigControlsDesc&&window.__ikunOrigControlsDesc.set){window.__ikunOrigControlsDesc.set.call(v,false);}else{v.controls=false;}v.removeAttribute('controls');}catch(e){}}" +
                        "function hideAllVideoControls(r){eachVideo(r,hideVideoControls);}" +
                        "function installControlsGuard(){" +
                        "if(window.__ikunControlsGuardInstalled)return;" +
                        "window.__ikunControlsGuardInstalled=true;" +
                        "try{var proto=window.HTMLMediaElement&&HTMLMediaElement.prototype;" +
                        "if(proto){var desc=Object.getOwnPropertyDescriptor(proto,'controls');" +
                        "if(desc&&desc.set&&desc.get){window.__ikunOrigControlsDesc=desc;" +
                        "Object.defineProperty(proto,'controls',{configurable:true,enumerable:!!desc.enumerable," +
                        "get:function(){if(window.__ikunHideNativeVideoControls)return false;return desc.get.call(this);}," +
                        "set:function(v){if(window.__ikunHideNativeVideoControls){if(!!v){this.__ikunOrigControls=true;}else if(typeof this.__ikunOrigControls==='undefined'){this.__ikunOrigControls=false;}desc.set.call(this,false);try{this.removeAttribute('controls');}catch(e){}return;}desc.set.call(this,!!v);}});}}}catch(e){}" +
                        "try{if(window.__ikunControlsMo){try{window.__ikunControlsMo.disconnect();}catch(e){}}" +
                        "window.__ikunControlsMo=new MutationObserver(function(muts){" +
                        "if(!window.__ikunHideNativeVideoControls)return;" +
                        "for(var i=0;i<muts.length;i++){var m=muts[i];" +
                        "if(m.type==='attributes'&&m.target&&m.target.tagName==='VIDEO'&&m.attributeName==='controls'){hideVideoControls(m.target);}" +
                        "if(m.type==='childList'&&m.addedNodes){for(var j=0;j<m.addedNodes.length;j++){var n=m.addedNodes[j];if(!n||n.nodeType!==1)continue;if(n.tagName==='VIDEO')hideVideoControls(n);else if(n.getElementsByTagName){var vs=n.getElementsByTagName('video');for(var k=0;k<vs.length;k++)hideVideoControls(vs[k]);}if(n.shadowRoot)hideAllVideoControls(n.shadowRoot);}}}});" +
                        "var root=document.documentElement||document;" +
                        "window.__ikunControlsMo.observe(root,{attributes:true,attributeFilter:['controls'],childList:true,subtree:true});" +
                        "}catch(e){}}" +
                        "function uninstallControlsGuard(){try{if(window.__ikunControlsMo){window.__ikunControlsMo.disconnect();}}catch(e){}window.__ikunControlsMo=null;" +
                        "try{if(window.__ikunOrigControlsDesc&&window.HTMLMediaElement){Object.defineProperty(HTMLMediaElement.prototype,'controls',window.__ikunOrigControlsDesc);}}catch(e){}window.__ikunOrigControlsDesc=null;window.__ikunControlsGuardInstalled=false;}" +
                        "function restoreOrigControls(r){if(!r)return;eachVideo(r,function(v){" +
                        "if(typeof v.__ikunOrigControls==='undefined')return;" +
                        "try{var on=!!v.__ikunOrigControls;if(window.__ikunOrigControlsDesc&&window.__ikunOrigControlsDesc.set){window.__ikunOrigControlsDesc.set.call(v,on);}else{v.controls=on;}if(on){v.setAttribute('controls','');}else{v.removeAttribute('controls');}delete v.__ikunOrigControls;}catch(e){}" +
                        "});}" +
                        "window.__ikunHideNativeVideoControls=false;uninstallControlsGuard();restoreOrigControls(document);" +
                        "})();",
                    { }
                )
            } catch (e: Exception) {
                android.util.Log.w("HtmlVideo", "evaluateJavascript 失败", e)
            }
            // Posted so the page lays out again after leaving fullscreen.
            it.post { it.requestLayout() }
        }
    }

    /**
     * The one-argument overload gets the same web-search interception as the Bundle overload.
     */
    override fun startActivity(intent: Intent) {
        if (handleWebSearchIntent(intent)) return
        super.startActivity(intent)
    }

    /**
     * Shows a page's fullscreen view: it replaces any previous one, saves the orientation, fills
     * the video container and keeps the screen on. An overlay popup sits on top, a requested
     * orientation is applied, and the system bars are hidden.
     */
    fun showCustomView(view: View, rotation: Int, callback: WebChromeClient.CustomViewCallback) {
        if (customView != null) hideCustomView()
        savedOrientation = requestedOrientation
        customView = view
        customViewCallback = callback
        // Returning true consumes every touch on the fullscreen view itself.
        view.setOnTouchListener { _, _ -> true }
        binding.videoContainer.bringToFront()
        binding.videoContainer.visibility = android.view.View.VISIBLE
        binding.videoContainer.setKeepScreenOn(true)
        binding.videoContainer.addView(view, FrameLayout.LayoutParams(-1, -1))

        // Overlay shown in a popup above the fullscreen video
        val sug = AddressSuggestionsView(this)
        addressSuggestions = sug
        val customViewPopup = PopupWindow(
            sug, -1, -1, false
        ).apply {
            isClippingEnabled = false
            elevation = 0f
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            isTouchable = true
            isFocusable = false
            isOutsideTouchable = false
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            animationStyle = 0
            // Where the overlay reports a transparent touch, the interceptor consumes the event
            // and the overlay's own views do not receive it.
            setTouchInterceptor { _, ev ->
                sug.isTransparentTouch(ev.x, ev.y)
            }
        }
        overlayPopup = customViewPopup
        // Only an explicit orientation is applied; UNSPECIFIED keeps the current one.
        val applyLandscape = rotation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (applyLandscape) requestedOrientation = rotation

        val host = getCurrentWebView()
        sug.attach(host, applyLandscape) { hideCustomView() }

        // showAtLocation needs an anchor attached to a window, so it waits for the container's
        // next frame.
        binding.videoContainer.post {
            customViewPopup.showAtLocation(view, android.view.Gravity.NO_GRAVITY, 0, 0)
        }

        // Hide the system bars while the video is fullscreen.
        val window = window
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let { controller ->
                controller.hide(android.view.WindowInsets.Type.systemBars())
                controller.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )
        }
    }

    fun openChatGpt(entry: String) {
        val intent = Intent(this, ChatGptActivity::class.java)
            .putExtra("mode", "chat")
            .putExtra("analytics_entry", entry)
        startActivity(intent)
    }

    /**
     * Only real http(s) pages that are not blank can be bookmarked; home and everything else get
     * the invalid-URL toast.
     */
    fun bookmarkCurrentPage() {
        if (!sessionActive) return
        val tab = session.currentTab()
        if (!homeShowing) {
            if (!AnalyticsState.isBlankPage(tab.url) &&
                (tab.url.startsWith("http://", true) || tab.url.startsWith("https://", true))
            ) {
                lifecycleScope.launch { addBookmark(tab) }
                return
            }
        }
        Toast.makeText(this, R.string.bookmark_invalid_url, Toast.LENGTH_SHORT).show()
    }

    /**
     * Caps at 30, remembers the list as the fallback and suggestion source, and refreshes both the
     * home grid and the shelf.
     */
    fun setRecentTabs(items: List<ShortcutItem>) {
        val recent = items.take(30)
        fallbackList = recent
        adapter?.items = recent
        adapter?.notifyDataSetChanged()
        sendRecentItems(recent)
    }

    /**
     * The same music_feature preference also hides the menu item in applyDnsSettings.
     */
    fun openMusic() {
        val enabled = applicationContext.getSharedPreferences(TAG_MUSIC_PREFS, MODE_PRIVATE)
            .getBoolean(KEY_MUSIC_ENABLED, true)
        if (enabled) {
            startActivity(Intent(this, MusicActivity::class.java))
        } else {
            Toast.makeText(this, R.string.music_disabled, Toast.LENGTH_SHORT).show()
        }
    }

    fun showKeyboard() {
        // Only on home and outside the home search mode.
        if (!homeShowing || inputBlocked) return
        binding.searchInput.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.searchInput, 0)
    }

    /**
     * On a page, shows either the editable URL field or the title row, never both.
     */
    fun refreshUrlDisplay() {
        if (homeShowing) return
        if (editingUrl) {
            binding.urlText.visibility = View.GONE
            binding.urlInput.visibility = View.VISIBLE
        } else {
            binding.urlText.visibility = View.VISIBLE
            binding.urlInput.visibility = View.GONE
            val tab = session.currentTab()
            binding.urlText.text = resolveTabTitle(tab, tab.url)
        }
    }

    fun updateToolbar() {
        // Reset on every call; it stays true only when the session is inactive.
        hasError = false
        if (!sessionActive) {
            hasError = true; return
        }
        // A real page gets a new tab on home, a blank page just shows home, and home stays as is;
        // in every case the search keyboard is posted.
        if (!homeShowing && !AnalyticsState.isBlankPage(session.currentTab().url)) {
            openNewTab("toolbar")
        } else if (!homeShowing) {
            showHomePage()
        }
        // Posted so focus is requested after the view changes above have been laid out.
        binding.root.post { showKeyboard() }
    }

    /**
     * Closes several tabs at once and keeps the current tab current when it survives. Example:
     * tabs A B C with current B, closing B leaves A C; B's index is -1, so currentIndex 1 is
     * clamped to 0..1 and C becomes current.
     */
    fun closeTabs(tabIds: List<String>, showHome: Boolean) {
        if (tabIds.isEmpty()) return
        ClosedTabTracker.onTabsClosed(tabIds)
        editingUrl = false
        tabIds.forEach { activeTabIds.remove(it) }
        // The closed tabs leave the session; the current tab stays current if it is kept, and
        // closing every tab leaves one home tab.
        synchronized(session.lock) {
            val current = session.tabList.getOrNull(session.currentIndex)
            session.tabList.removeAll { it.id in tabIds }
            if (session.tabList.isEmpty()) session.clear()
            else session.currentIndex = session.tabList.indexOf(current).takeIf { it >= 0 } ?: session.currentIndex.coerceIn(0, session.tabList.size - 1)
        }

        when {
            // With showHome, home takes over; otherwise a shown page switches to the new current
            // tab, loading it if its view is empty.
            showHome -> {
                homeShowing = true
                binding.webContainer.removeAllViews()
                closeExtraTabs(session.currentTab().id)
                updateOmniboxForTab(); applyHomeMode(); startAdLoad()
            }

            !homeShowing -> {
                val tab = session.currentTab()
                val wv = getOrCreateWebView(tab, false)
                val url = tab.url
                val loadedUrl = wv.url
                if (loadedUrl == null || loadedUrl.isBlank()) {
                    loadUrlInView(wv, url)
                }
                showWebView(wv)
            }

            else -> {
                updateOmniboxForTab()
            }
        }

        // Clean up web views of closed tabs
        for (tabId in tabIds) {
            discardWebView(tabId, false)
        }
        refreshUi()
        saveTabs()
    }

    fun dispatchNavigation(url: String, navigationMode: NavigationMode) {
        when (navigationMode) {
            NavigationMode.CURRENT_TAB -> handleUrlInput(url)
            NavigationMode.NEW_TAB -> openUrlInNewTab(url, "home")
            NavigationMode.BACKGROUND_TAB -> openUrlInBackground(url, "home")
        }
    }

    /**
     * Start padding of the address bar: 4 dp when compact, 16 dp otherwise, leaving the other
     * sides as they were.
     */
    fun setTabPadding(compact: Boolean) {
        val density = resources.displayMetrics.density
        binding.addressBar.setPaddingRelative(
            ((if (compact) 4 else 16) * density).toInt(),
            binding.addressBar.paddingTop,
            binding.addressBar.paddingEnd,
            binding.addressBar.paddingBottom
        )
    }

    /**
     * Opens shared or scanned input. With fromSearch, plain text becomes a search URL and empty
     * text about:blank; otherwise resolveInput decides. A non-http(s) result is offered to
     * external apps first. A current tab holding a real page keeps it and a new tab opens; a blank
     * current tab is reused.
     */
    fun loadUrl(input: String, fromSearch: Boolean) {
        val resolved: String
        if (fromSearch) {
            val query = input.trim()
            val isUrlInput = query.startsWith("http://", true) || query.startsWith("https://", true)
            if (query.isNotEmpty() && !isUrlInput) {
                val engine = session.searchEngine as SearchEngine
                val params = mapOf("entry" to "share", "engine_id" to engine.id)
                runCatching { AnalyticsManager2.trackEvent(this, "browser_search_submitted", params) }
            }
            val engine = session.searchEngine as SearchEngine
            val trimmed = input.trim()
            resolved = if (trimmed.isEmpty()) {
                "about:blank"
            } else if (!AnalyticsState.looksLikeUrl(trimmed)) {
                // Plain text is turned into a search on the selected engine
                String.format(AnalyticsState.searchUrlTemplate(engine), Uri.encode(trimmed))
            } else {
                trimmed
            }
        } else {
            resolved = AnalyticsState.resolveInput(input, session.searchEngine as SearchEngine)
        }
        if (!resolved.startsWith("http://", true) && !resolved.startsWith("https://", true)) {
            if (ExternalUrlHandler.open(this, resolved, getCurrentWebView())) return
        }
        if (!AnalyticsState.isBlankPage(session.currentTab().url)) {
            session.addTab(resolved)
            val params = mapOf("entry" to "intent")
            runCatching { AnalyticsManager2.trackEvent(this, "browser_tab_created", params) }
            homeShowing = false
            editingUrl = false
            applyHomeMode()
            showWebView(getOrCreateWebView(session.currentTab(), true))
            refreshUi(); saveTabs()
            return
        }
        openUrl(resolved)
    }

    /** registerForActivityResult with the callback first, as the launcher fields pass them. */
    fun <I, O> registerLauncher(
        callback: ActivityResultCallback<O>,
        contract: ActivityResultContract<I, O>,
    ): ActivityResultLauncher<I> = registerForActivityResult(contract, callback)

    /** Hides the system bars while the page is in fullscreen mode; a swipe shows them briefly. */
    fun enterImmersiveMode() {
        // Uses the compat controller, so the same calls work across API levels.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /** Puts the current tab into the omnibox and the title row, with its engine and refresh state. */
    fun updateOmniboxForTab() {
        if (!sessionActive) return
        updateOmniboxText()
        refreshUrlDisplay()
        updateSearchEngineIcon()
        updatePullToRefresh()
    }

    /** Makes the tab at [index] current and shows it (its page, or home for a blank tab). */
    fun switchToTab(index: Int) {
        // Ignores an index outside the tab list.
        if (!sessionActive || index !in session.tabs.indices) return
        synchronized(session.lock) { session.currentIndex = index }
        editingUrl = false
        hideToolbar()
        val tab = session.currentTab()
        // Whether home is shown follows the target tab's URL.
        homeShowing = AnalyticsState.isHomeUrl(tab.url)
        applyHomeMode()
        if (!homeShowing) showWebView(getOrCreateWebView(tab, true)) else updateOmniboxForTab()
        refreshUi()
        saveTabs()
    }

    /** Goes back to the page of the current tab after the home page was shown over it. */
    fun restorePage() {
        // Nothing to restore while the current tab is itself a home URL.
        if (!sessionActive || AnalyticsState.isHomeUrl(session.currentTab().url)) return
        homeShowing = false
        editingUrl = false
        applyHomeMode()
        showWebView(getOrCreateWebView(session.currentTab(), true))
        refreshUi()
    }

    /** System back when the page has no history left: the page gives way to home; home closes the app. */
    fun handleNoHistory() {
        // On a page, back goes home; on home it finishes the activity.
        if (sessionActive && !homeShowing) {
            showHomePage()
            return
        }
        finish()
    }

    /** Searches [query] with the current engine in the current tab. */
    fun submitSearch(query: String) {
        val text = query.trim()
        if (text.isEmpty()) return
        val engine = if (sessionActive) session.searchEngine else siteSettings.searchEngine
        // The query is URL-encoded into the engine's template.
        val url = String.format(AnalyticsState.searchUrlTemplate(engine), Uri.encode(text))
        // Before the session exists the search waits in pendingUrl, which the startup coroutine opens.
        if (!sessionActive) {
            pendingUrl = url
            isLoading = false
            return
        }
        lifecycleScope.launch(Dispatchers.IO) { recordSearchHistory(text) }
        openUrl(url)
    }

    /** Searches the text selected in a page in a new foreground tab. */
    fun openSearchUrlInNewTab(query: String) {
        val text = query.trim()
        // Empty selections and calls before the session exists are ignored.
        if (text.isEmpty() || !sessionActive) return
        openUrlInNewTab(String.format(AnalyticsState.searchUrlTemplate(session.searchEngine), Uri.encode(text)), "selection")
    }

    /** Opens a picked suggestion ([entry] names where it was picked): the omnibox closes and [url] loads in the current tab. */
    @Suppress("UNUSED_PARAMETER")
    fun navigateTo(url: String, entry: String) {
        closeOmnibox(true, true)
        hideKeyboard()
        // The omnibox is fully closed and the keyboard hidden before loading, so the page appears
        // with the normal toolbar.
        handleUrlInput(url)
    }

    /** Recent searches, newest first, kept in the "omnibox_history" preferences (at most 20). */
    fun loadSearchHistory(): List<String> {
        val raw = getSharedPreferences("omnibox_history", MODE_PRIVATE).getString("recent", null) ?: return emptyList()
        // Malformed JSON yields an empty list, and blank entries are dropped.
        val arr = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        return (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }
    }

    /** Puts [query] first in the recent searches, dropping an older copy of it. */
    suspend fun recordSearchHistory(query: String) {
        val text = query.trim()
        if (text.isEmpty()) return
        // Example: history a b c and query b give b a c; the list keeps at most 20 entries.
        val list = (listOf(text) + loadSearchHistory().filter { it != text }).take(20)
        // apply writes asynchronously and does not wait for the disk.
        getSharedPreferences("omnibox_history", MODE_PRIVATE).edit()
            .putString("recent", JSONArray(list).toString()).apply()
    }

    /**
     * Fills the omnibox list: the "search with <engine>" row, the recent searches containing
     * [query] under [recentTitle], then home sites matching it under [recommendTitle].
     */
    suspend fun renderSuggestions(query: String, recentTitle: String, recommendTitle: String, searchHint: String?) {
        // Recent searches are read on IO; an empty query shows the 8 newest, otherwise up to 8
        // containing it. Site rows, at most 5, need a non-empty query.
        val recent = withContext(Dispatchers.IO) { loadSearchHistory() }
            .filter { query.isEmpty() || it.contains(query, ignoreCase = true) }
            .take(8)
        val sites = fallbackList.orEmpty()
            .filter { query.isNotEmpty() && (it.title.contains(query, true) || it.url.contains(query, true)) }
            .take(5)
        val rows = ArrayList<OmniboxItem>()
        if (searchHint != null) rows.add(SuggestionItem(SuggestionContent(SuggestionKind.SEARCH, searchHint, "", query)))
        if (recent.isNotEmpty()) {
            rows.add(HeaderItem(recentTitle))
            recent.forEach { rows.add(SuggestionItem(SuggestionContent(SuggestionKind.QUERY, it, "", it))) }
        }
        if (sites.isNotEmpty()) {
            rows.add(HeaderItem(recommendTitle))
            sites.forEach { rows.add(SuggestionItem(SuggestionContent(SuggestionKind.HOME, it.title, it.url, it.url))) }
        }
        // With no adapter nothing is shown.
        val list = fontSettings ?: return
        @Suppress("UNCHECKED_CAST")
        (list.items as ArrayList<Any>).apply { clear(); addAll(rows) }
        list.notifyDataSetChanged()
        val visible = if (rows.isEmpty()) View.GONE else View.VISIBLE
        // The list used depends on whether the search started on home or on a page.
        if (homeShowing) binding.recentSearchList.visibility = visible else binding.suggestionList.visibility = visible
    }

    /** Opens the text a QR scan returned: a URL loads, other text is searched. */
    fun onQrScanResult(result: ActivityResult) {
        // Cancelled scans and empty results are ignored; before the session exists, the text waits
        // in pendingUrl with isLoading true.
        if (result.resultCode != RESULT_OK) return
        val text = result.data?.getStringExtra(QrScanActivity.EXTRA_RESULT)?.trim().orEmpty()
        if (text.isEmpty()) return
        if (!sessionActive) {
            pendingUrl = text
            isLoading = true
            return
        }
        loadUrl(text, true)
    }

    /** Bookmarks [tab]'s page in the `bookmarks` table. */
    suspend fun addBookmark(tab: TabState) {
        // A blank title falls back to the URL; the write runs on IO.
        val url = tab.url
        val title = tab.title.ifBlank { url }
        withContext(Dispatchers.IO) { dataRepo.addBookmark(url, title) }
    }

    /** A WebViewClient event of tab [tabId]: the chrome follows the current tab, and tabs are saved. */
    fun onTabUiUpdateFromClient(tabId: String) {
        if (!sessionActive || isFinishing) return
        // Only the shown current tab repaints the chrome, but every event saves the tabs.
        if (!homeShowing && session.currentTab().id == tabId) refreshUi()
        saveTabs()
    }

    /** A page committed to history in a tab: it goes into the `history` table. */
    fun onHistoryCommit(url: String, title: String?) {
        // The history write runs on IO; collectBrowseReward gets the same URL.
        lifecycleScope.launch(Dispatchers.IO) { historyRepo.addHistory(url, title) }
        collectBrowseReward(url)
    }

    /** The age-gate page asks for [url] in a background tab. */
    fun onAgeGateOpenBackground(url: String) {
        openUrlInBackground(url, "age_gate")
    }

    /** A page's attachment (DownloadCoordinator's silent path) asks first; a yes starts it (BrowserSuspendTask 27). */
    override fun onDownloadRequested(url: String, fileName: String, contentDisposition: String?, mimeType: String?,
                                     userAgent: String?, cookies: String?, contentLength: Long) {
        if (isFinishing) return
        // The request keeps the page's user agent, content disposition, MIME type and length for
        // the download that follows a confirmation.
        val request = unnamed.DownloadRequest(url, userAgent, contentDisposition, mimeType, contentLength, null)
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setMessage(getString(R.string.download_confirm, fileName))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                lifecycleScope.launch(block = unnamed.BrowserSuspendTask(27, null, this, request) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onEnqueued(fileName: String, duplicate: Boolean) {
        // A duplicate gets a different message instead of a second download notice.
        Toast.makeText(this, if (duplicate) R.string.download_already_queued else R.string.download_started, Toast.LENGTH_LONG).show()
    }

    /** The download a page's link is about to start, shown until the coordinator takes it back. */
    override fun onProgressChanged(message: String) {
        if (isFinishing || !::binding.isInitialized) return
        // A new notice replaces the previous one, and it stays until onProgressDismissed.
        downloadNotice?.dismiss()
        downloadNotice = Snackbar.make(binding.root, message, Snackbar.LENGTH_INDEFINITE).also { it.show() }
    }

    override fun onProgressDismissed() {
        downloadNotice?.dismiss()
        downloadNotice = null
    }

    /** The node-trouble snackbar's fix: the network page's DNS / lines tab. */
    fun openCloudflareHostsUpdate() {
        // Tab 1 of NetworkOptimizeActivity.
        startActivity(Intent(this, NetworkOptimizeActivity::class.java).putExtra("tab", 1))
    }

    /** Warms the ECH session on resume, off the main thread. */
    suspend fun warmupEchSession() {
        // Reads the persisted fallback on IO, so disk access stays off the main thread.
        withContext(Dispatchers.IO) { EchDirectFallback.restoreFromPersistedFallback(applicationContext) }
    }

    /** The stored search engine (the settings' site group), read by the startup coroutine on IO. */
    suspend fun reloadSiteSettings(): SearchEngine = settingsRepo.settings.first().searchEngine

    /** The saved tabs in their stored order, with the index of the tab that was current. */
    suspend fun loadTabsFromDb(): Pair<List<TabState>, Int> = dataRepo.readTabs()

    /** After the first-run terms are accepted: the ad-block engine fetches its lists (auto sync). */
    suspend fun initializeEnginesInBackground() {
        // An empty list means only the bundled and stored built-in lists are merged.
        syncAdBlockFilters(emptyList())
    }

    /** The settings were read again after a secure-DNS change: the switch is over and the menu shows it. */
    fun onSettingsLoaded() {
        // Ends the switching state that updateBrowserMenu colours in the DNS tile.
        nodeSwitching = false
        if (::browserMenu.isInitialized) updateBrowserMenu()
    }

    companion object {
        const val NO_FLAGS = 0
        /** The same no-flags value, as CallbackDispatcher2 reads it. */
        const val stableFlag = 0

        /**
         * Launcher shortcut actions recognised by handleShortcutIntent.
         */
        const val ACTION_SHORTCUT_SEARCH = "com.renviro.app.action.SHORTCUT_SEARCH"
        const val ACTION_SHORTCUT_HISTORY = "com.renviro.app.action.SHORTCUT_HISTORY"
        const val ACTION_SHORTCUT_UNINSTALL = "com.renviro.app.action.SHORTCUT_UNINSTALL"
        const val ACTION_SHORTCUT_QR = "com.renviro.app.action.SHORTCUT_QR"

        /**
         * Upper bound on saved WebView states in iconCache; discardWebView drops the oldest beyond
         * it.
         */
        internal const val MAX_CACHED_TAB_COUNT = 8
        /**
         * Log tag used when pausing media fails in discardWebView.
         */
        const val TAG = "WebViewMedia"

        private const val TAG_MUSIC_PREFS = "music_feature"
        private const val KEY_MUSIC_ENABLED = "enabled"

        @JvmStatic
        fun urlsMatch(urlA: String?, urlB: String?): Boolean {
            if (urlA.isNullOrBlank() || urlB.isNullOrBlank()) return false
            if (urlA == urlB) return true
            return urlA.trimEnd('/') == urlB.trimEnd('/')
        }

        @JvmStatic
        fun extractIntentUrl(intent: Intent?): String? {
            if (intent == null) return null
            if (intent.action == Intent.ACTION_SEND) {
                val text =
                    intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.toString().orEmpty()
                if (text.isEmpty()) return null
                // Text with no URL is returned as is; loadUrl with fromSearch then turns it into a
                // search.
                val match = UrlExtractor.urlRegex.find(text) ?: return text
                return match.value.trimEnd(*UrlExtractor.trailingChars)
            }
            val fromData = normalizeHttpUrl(intent.data?.toString())
            return if (intent.action == Intent.ACTION_VIEW && intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
                fromData
            } else {
                fromData ?: normalizeHttpUrl(intent.getStringExtra("extra_open_url"))
            }
        }

        @JvmStatic
        fun startTracked(job: Job) {
            // The listener is added before start().
            val listener = CompletionListener()
            job.invokeOnCompletion(listener)
            job.start()
        }

        @JvmStatic
        fun applyFullscreenFlag(activity: MainActivity, dx: Int) {
            activity.closeOmnibox((dx and 1) != 0, true)
        }

        @JvmStatic
        fun openUrlFromExternal(activity: MainActivity, url: String) {
            activity.openUrlInNewTab(url, "other")
        }

        @JvmStatic
        fun normalizeHttpUrl(value: String?): String? {
            val trimmed = value?.trim()?.toString().orEmpty()
            return if (trimmed.startsWith("http://", ignoreCase = true) ||
                trimmed.startsWith("https://", ignoreCase = true)
            ) {
                trimmed
            } else {
                null
            }
        }
    }
}

/** What refreshIfNeeded decided to do with the current WebView. */
private data class RefreshPlan(val shouldReconfigure: Boolean, val shouldReload: Boolean, val shouldUpdateMenu: Boolean)
