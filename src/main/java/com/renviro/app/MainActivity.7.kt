package com.renviro.app

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.renviro.app.data.AppDatabase
import com.renviro.app.ui.PullToSearchScrollView
import com.renviro.app.ui.SafeRecyclerView
import com.renviro.app.ui.video.FullscreenVideoContainer
import com.renviro.browser.R
import java.util.concurrent.ConcurrentHashMap
import unnamed.AppComponent
import unnamed.BaseActivity
import unnamed.BrowserMenu
import unnamed.CoroutineLauncher
import unnamed.DataRepository
import unnamed.Diagnostics
import unnamed.EdgeToEdge
import unnamed.InsetsHandler
import unnamed.InsetsListenerAdapter
import unnamed.LayoutChangeHandler
import unnamed.LoadTask
import unnamed.MainActivityAction
import unnamed.MainActivityClickListener
import unnamed.MainBinding
import unnamed.MainStartupCoroutine
import unnamed.MenuActionHandler
import unnamed.MessageBuilder
import unnamed.NavInsetsHandler
import unnamed.NavigationTarget
import unnamed.PageController
import unnamed.PendingUrlStore
import unnamed.RefreshHandler
import unnamed.SettingsRepository
import unnamed.ShelfFactory
import unnamed.SitePermissionManager
import unnamed.StatsBinding
import unnamed.TextTranslator
import unnamed.ThemeUtils
import unnamed.TrafficRewardBinding
import unnamed.TranslationManager
import unnamed.ViewLookup
import unnamed.ViewSetup

/**
 * Main screen: the home panel, the browser panel, the tab sheet and the menu overlay all come from
 * one layout. Their views are looked up and bundled into MainBinding in onCreate.
 */
class MainActivity : BaseActivity() {

    /**
     * Set only after every required view has been found. If onCreate returns early through
     * Diagnostics.fail, reading this throws UninitializedPropertyAccessException.
     */
    lateinit var binding: MainBinding

    lateinit var translationManager: TranslationManager
    lateinit var settingsRepo: SettingsRepository
    lateinit var dataRepo: DataRepository
    lateinit var backHandler: SitePermissionManager
    lateinit var browserMenu: BrowserMenu

    /**
     * Set together with isLoading = false when a URL is taken over from PendingUrlStore in
     * onCreate.
     */
    var pendingUrl: String? = null
    var isLoading = false

    var pageController: PageController? = null
    var startupHandled = false
    var resumeHandled = false

    /**
     * Nullable and initially empty. onCreate never assigns it.
     */
    var loadJob: LoadTask? = null
    /**
     * LinkedHashSet keeps ids in insertion order and ignores a second add of the same id.
     */
    val activeTabIds = LinkedHashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate. The lateinit field is then already set if anything
        // reached from the superclass's creation reads it. Moving it below would leave it
        // uninitialized there.
        settingsRepo = SettingsRepository(applicationContext)
        super.onCreate(savedInstanceState)
        backHandler = SitePermissionManager(this, MenuActionHandler(this, 0))
        // The content is laid out without the system decor's window fitting. The insets listeners
        // on the tab sheet, scrim and menu overlay further down handle the bars instead.
        EdgeToEdge.setDecorFitsSystemWindows(window, false)

        // Inflated with no parent and not attached. The root is attached by setContentView and is
        // cast to CoordinatorLayout when the binding is built.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Every lookup below follows one rule. If a required view is missing, onCreate returns
        // through Diagnostics.fail and nothing after it runs. No content view is set and binding
        // stays uninitialized.
        val bottomNav = ViewLookup.findChild(view, R.id.bottom_nav) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.bottom_nav))
        val browserHeader = ViewLookup.findChild(view, R.id.browser_header) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.browser_header))
        // Looked up untyped, because it is used first as the search root for the menu's children
        // and only then cast.
        val menuOverlay = ViewLookup.findChild(view, R.id.browser_menu_overlay)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.browser_menu_overlay))
        // Searched inside the overlay only, not the whole tree, so these ids must sit under
        // browser_menu_overlay.
        val menuGrid = ViewLookup.findChild(menuOverlay, R.id.browser_menu_grid) as GridLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + menuOverlay.resources.getResourceName(R.id.browser_menu_grid))
        val menuClose = ViewLookup.findChild(menuOverlay, R.id.button_browser_menu_close) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + menuOverlay.resources.getResourceName(R.id.button_browser_menu_close))
        val menuExit = ViewLookup.findChild(menuOverlay, R.id.button_browser_menu_exit) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + menuOverlay.resources.getResourceName(R.id.button_browser_menu_exit))
        // A plain cast. A menu overlay of another type throws ClassCastException here instead of
        // going through Diagnostics.fail.
        val menuRoot = menuOverlay as LinearLayout
        val browserMenuBinding = BrowserMenu(menuRoot, menuGrid, menuClose, menuExit, 29)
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
        // Found untyped so its three text fields can be searched inside it. It is cast to
        // LinearLayout when its StatsBinding is built.
        val adblockStatsView = ViewLookup.findChild(view, R.id.home_adblock_stats)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_adblock_stats))
        val statBlocked = ViewLookup.findChild(adblockStatsView, R.id.text_home_stat_blocked) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + adblockStatsView.resources.getResourceName(R.id.text_home_stat_blocked))
        val statSaved = ViewLookup.findChild(adblockStatsView, R.id.text_home_stat_saved) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + adblockStatsView.resources.getResourceName(R.id.text_home_stat_saved))
        val statTime = ViewLookup.findChild(adblockStatsView, R.id.text_home_stat_time) as TextView?
            ?: return Diagnostics.fail("Missing required view with ID: " + adblockStatsView.resources.getResourceName(R.id.text_home_stat_time))
        // The same three-TextView StatsBinding shape is reused for the VPN card below, with
        // latency, line and traffic in those slots.
        val adblockStats = StatsBinding(adblockStatsView as LinearLayout, statBlocked, statSaved, statTime)
        val homeBrowseContent = ViewLookup.findChild(view, R.id.home_browse_content) as PullToSearchScrollView?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_browse_content))
        val homePanel = ViewLookup.findChild(view, R.id.home_panel) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_panel))
        // Checked for presence only. The result is not passed to the binding.
        ViewLookup.findChild(view, R.id.home_search_pill) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_search_pill))
        val homeSearchRow = ViewLookup.findChild(view, R.id.home_search_row) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_search_row))
        val homeTopBar = ViewLookup.findChild(view, R.id.home_top_bar) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_top_bar))
        // Found untyped and used as the search root for the reward card's children, then cast to
        // LinearLayout for TrafficRewardBinding.
        val trafficRewardView = ViewLookup.findChild(view, R.id.home_traffic_reward)
            ?: return Diagnostics.fail("Missing required view with ID: " + view.resources.getResourceName(R.id.home_traffic_reward))
        val rewardClaimButton = ViewLookup.findChild(trafficRewardView, R.id.button_traffic_reward_claim) as MaterialButton?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.button_traffic_reward_claim))
        val rewardClaimLayout = ViewLookup.findChild(trafficRewardView, R.id.layout_traffic_reward_claim) as LinearLayout?
            ?: return Diagnostics.fail("Missing required view with ID: " + trafficRewardView.resources.getResourceName(R.id.layout_traffic_reward_claim))
        // Checked for presence only. The result is not passed to TrafficRewardBinding.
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
        // Checked for presence only. The result is not passed to TrafficRewardBinding.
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
        // Checked for presence only. The result is not passed to the binding.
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
        // Positional arguments. Their order must match the MainBinding constructor exactly, and
        // several neighbours share a type, so a swap would still compile.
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
        // Reached only after every lookup succeeded, so the screen is never shown with a partial
        // binding.
        setContentView(binding.root)

        val shelf = ShelfFactory.of(this)

        // Main-looper handler given to the translation manager for posting work back to the UI
        // thread.
        val uiHandler = Handler(Looper.getMainLooper())
        val translator = TextTranslator()
        val manager = TranslationManager(0)
        manager.context = applicationContext
        manager.scope = shelf
        manager.settingsRepo = settingsRepo
        manager.translator = translator
        // Fresh concurrent maps on every creation. A recreated activity starts with nothing
        // tracked in this manager.
        manager.tabsMap = ConcurrentHashMap()
        manager.jobsMap = ConcurrentHashMap()
        manager.uiHandler = uiHandler
        translationManager = manager
        // manager and translationManager are the same object. Callbacks set through either name
        // land on one instance.
        manager.shutDown = MenuActionHandler(this, 1)
        translationManager.resetScreenshot = MenuActionHandler(this, 2)
        // Needs binding, so it must stay after setContentView.
        ViewSetup.apply(this, binding.mainColumn)

        // dataRepo is created from the app-wide database, and it must be set before the startup
        // coroutine at the end of onCreate runs.
        val database: AppDatabase = AppComponent.get().database()
        dataRepo = DataRepository(this, database)
        // Take over a URL that was handed in before this activity was created
        val storedUrl = PendingUrlStore.pendingUrl
        // Cleared at once, so a URL handed in before creation is consumed by exactly one activity
        // instance.
        PendingUrlStore.pendingUrl = null
        if (storedUrl != null) {
            pendingUrl = storedUrl
            isLoading = false
        }
        // True only on a fresh creation. After recreation the shortcut intent is not handled
        // again, so it is not acted on twice. The reward intent is handled on every creation.
        val firstStart = savedInstanceState == null
        if (firstStart) handleShortcutIntent(intent, true)
        handleRewardIntent(intent)
        binding.buttonHomeQr.setOnClickListener(MainActivityClickListener(this, 1))
        binding.homeAdblockStats.root.setOnClickListener(MainActivityClickListener(this, 2))
        binding.homeVpnStats.root.setOnClickListener(MainActivityClickListener(this, 3))
        (binding.homeTrafficReward.root as LinearLayout).setOnClickListener(MainActivityClickListener(this, 4))
        (binding.homeTrafficReward.claimButton as MaterialButton).setOnClickListener(MainActivityClickListener(this, 5))
        // Fills the home cards once the click listeners are in place.
        updateAdblockStats()
        updateVpnStats()
        updateRewardBanner()
        // Pixel height of the bottom nav, shared by both insets handlers and the tab sheet's
        // layout listener.
        val navBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_nav_height)
        binding.tabBottomSheet.setOnApplyWindowInsetsListener(
            InsetsListenerAdapter(NavInsetsHandler(this, navBarHeight, 0))
        )
        binding.tabSheetScrim.setOnApplyWindowInsetsListener(
            InsetsListenerAdapter(NavInsetsHandler(this, navBarHeight, 1))
        )
        // The listeners were attached after the view hierarchy was set. Requesting insets makes
        // them run now instead of waiting for the next inset change.
        binding.tabBottomSheet.requestApplyInsets()
        binding.tabSheetScrim.requestApplyInsets()
        // Uses the same nav height as the insets handlers, so the sheet's position is recomputed
        // on each layout change as well.
        binding.tabBottomSheet.addOnLayoutChangeListener(LayoutChangeHandler(this, navBarHeight))
        binding.tabSheetScrim.setOnClickListener(MainActivityClickListener(this, 7))
        MessageBuilder.attach(binding.recyclerTabSheet)
        binding.buttonTabSheetNew.setOnClickListener(MainActivityClickListener(this, 8))
        binding.buttonTabSheetCloseAll.setOnClickListener(MainActivityClickListener(this, 9))
        binding.buttonTabSheetCloseOthers.setOnClickListener(MainActivityClickListener(this, 10))
        binding.buttonTabSheetSelect.setOnClickListener(MainActivityClickListener(this, 11))
        binding.buttonTabSheetCloseSelected.setOnClickListener(MainActivityClickListener(this, 12))
        (binding.browserMenuOverlay.root as LinearLayout).setOnApplyWindowInsetsListener(
            InsetsListenerAdapter(InsetsHandler(this, 1))
        )
        (binding.browserMenuOverlay.root as LinearLayout).requestApplyInsets()
        // Built from the full binding, after the overlay's insets listener is set.
        browserMenu = BrowserMenu(binding, MenuActionHandler(this, 6), MenuActionHandler(this, 7))

        binding.buttonExitPageFullscreen.setOnClickListener(MainActivityClickListener(this, 24))

        // Inside apply, this is the scroll view, so the activity is named as this@MainActivity.
        binding.homeBrowseContent.apply {
            canPull         = MainActivityAction(this@MainActivity, 6)
            onPullToSearch  = MainActivityAction(this@MainActivity, 7)
        }
        binding.webSwipeRefresh.apply {
            // The primary color is resolved from the SwipeRefreshLayout's own theme context, the
            // apply receiver.
            setColorSchemeColors(ThemeUtils.resolveColor(this, R.attr.colorPrimary))
            setOnRefreshListener(RefreshHandler(this@MainActivity, 4))
            // Lets the activity decide whether the page can still scroll up, which controls
            // whether a pull starts a refresh.
            setOnChildScrollUpCallback(RefreshHandler(this@MainActivity, 5))
            updatePullToRefresh()
        }

        // Registered with the activity as lifecycle owner.
        backCallbacks().register(NavigationTarget(this, 2), this)

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that the
        // request is skipped. The request runs on every onCreate, including recreation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                0
            )
        }
        // Launched last, so the startup coroutine sees the binding, the repositories and any
        // pending URL already in place. It receives firstStart to tell a fresh start from a
        // recreation.
        CoroutineLauncher.launch(ShelfFactory.of(this), null, null, MainStartupCoroutine(this, firstStart, null), 3)
    }


}
