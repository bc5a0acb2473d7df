package com.renviro.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renviro.browser.R
import unnamed.ActionClickListener
import unnamed.Analytics
import unnamed.BrowserMenu
import unnamed.CompletionListener
import unnamed.ContentLayoutParams
import unnamed.ContextSwitcher
import unnamed.CoroutineContexts
import unnamed.DataRepository
import unnamed.DefaultPolicy
import unnamed.DelayedSyncTask
import unnamed.DismissListener
import unnamed.DnsCallback
import unnamed.DnsProbeState
import unnamed.DomainMatcher
import unnamed.ErrorHelper
import unnamed.FileRef
import unnamed.HideBannerTask
import unnamed.HomeShortcutAdapter
import unnamed.InterceptorChain
import unnamed.Job2
import unnamed.MainActivityAction
import unnamed.MainBinding
import unnamed.MainResultCallback
import unnamed.MenuActionHandler
import unnamed.MenuGridItem
import unnamed.MixedRowAdapter
import unnamed.PageActions
import unnamed.ParserContext
import unnamed.PermissionState
import unnamed.RefreshPlan
import unnamed.ResultContract
import unnamed.ResultLauncher
import unnamed.RewardReport
import unnamed.RowAdapter
import unnamed.SearchEngineState
import unnamed.SearchTask
import unnamed.SettingsRepository
import unnamed.SettingsRepository2
import unnamed.SettingsState
import unnamed.SheetClickListener
import unnamed.SheetDialog
import unnamed.ShelfFactory
import unnamed.SiteFontListener
import unnamed.SitePermissionManager
import unnamed.SitePermissionType
import unnamed.SiteSettingsBinding
import unnamed.SiteSettingsLookup
import unnamed.SiteSwitchListener
import unnamed.SuggestionList
import unnamed.SwitchedFunction3
import unnamed.TabSession
import unnamed.TrafficRewardRepository
import unnamed.TranslationManager
import unnamed.UrlExtractor
import unnamed.UrlOrigins
import unnamed.UrlRules
import unnamed.ViewLookup

class MainActivity : SettingsRepository() {
    private lateinit var binding: MainBinding

    // ==================== 状态 ====================
    private lateinit var session: TabSession
    private var settingsRepo: SettingsRepository2? = null
    private var dataRepo: DataRepository? = null
    private var browserMenu: BrowserMenu? = null
    private var adapter: HomeShortcutAdapter? = null

    // 布尔状态字段
    private var fullscreen = false
    private var isLoading = false
    private var isPrivate = false
    private var homeShowing = true
    private var dataSaver = false
    private var sessionActive = false
    private var desktopMode = false
    private var hasError = false
    private var customViewShown = false
    private var nodeSwitching = false
    private var editingUrl = false
    private var keepOmniboxText = false
    private var addressBarFocused = false
    private var inputBlocked = false
    private var isVisible = false
    private var pageFinished = false
    private var searchPending = false
    private var menuVisible = false
    private var resumed = false

    // 引用类型字段
    private var pendingUrl: String? = null
    private var pendingUrl2: String? = null
    private var pendingJob: Job2? = null
    private var loadJob: Job2? = null
    private var loadJob2: Job2? = null
    private var bottomSheet: SheetDialog? = null
    private var bottomBarHost: TrafficRewardRepository? = null
    private var layoutConfig = RewardReport()
    private var fontSettings: MixedRowAdapter? = null
    private var addressSuggestions: SuggestionList? = null
    private var pageActions: PageActions? = null
    private var translationManager: TranslationManager? = null
    private var overlayPopup: PopupWindow? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private var pendingRequests: InterceptorChain? = null
    private var pendingSaveTask: InterceptorChain? = null
    var echSnackbar: InterceptorChain? = null

    // 可变状态
    private var siteSettings = SettingsState()
    /**
     * The third argument turns on access order, so every get or put moves that tab id to the end.
     * Iteration then runs from least to most recently used.
     */
    private val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)
    private val activeTabIds = LinkedHashSet<Any>()
    /**
     * Also access-ordered, so iteration starts with the least recently touched icon.
     */
    private val iconCache = LinkedHashMap<String, Any>(8, 0.75f, true)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val hideBannerTask = HideBannerTask(this, 14)
    private var lastBackPressTime = 0L
    private var lastEchCheckTime = 0L

    // 结果回调
    private val pickerLauncher: ResultLauncher = registerLauncher(MainResultCallback(this, 6), ResultContract(3))
    private var fallbackList: List<Any> = emptyList()
    private val delayedSyncTask = DelayedSyncTask(this, 4)
    var savedOrientation = -1
    private val permissionLauncher: ResultLauncher = registerLauncher(MainResultCallback(this, 0), ResultContract(4))
    private val sitePermissionLauncher: ResultLauncher = registerLauncher(MainResultCallback(this, 1), ResultContract(4))
    private val documentLauncher: ResultLauncher = registerLauncher(MainResultCallback(this, 2), ResultContract(2))

    override fun startActivity(intent: Intent, options: Bundle?) {
        // When interceptIntent returns true, the launch is consumed and never reaches the system.
        if (interceptIntent(intent)) return
        super.startActivity(intent, options)
    }

    private fun applyFullscreenState() {
        // Chrome is hidden only in fullscreen and off the home page. The home page always keeps
        // the toolbar and bottom bar.
        val hideChrome = fullscreen && !homeShowing
        binding.toolbar.visibility = if (!hideChrome) View.VISIBLE else View.GONE
        binding.bottomBar.visibility = if (!hideChrome) View.VISIBLE else View.GONE
        binding.fullscreenExitButton.visibility = if (!hideChrome) View.GONE else View.VISIBLE
        if (hideChrome) {
            enterImmersiveMode()
        }
        browserMenu?.setToggleState(
            MenuGridItem.FULLSCREEN,
            hideChrome,
            R.string.menu_grid_fullscreen_on,
            R.string.menu_grid_fullscreen
        )
    }

    private fun onAddressEntered(rawInput: String) {
        val input = rawInput.trim()
        keepOmniboxText = false
        editingUrl = false
        if (input.isEmpty()) {
            // With input blocked, an empty submit collapses the omnibox instead of clearing the
            // address bar.
            if (inputBlocked) {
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
        val isSearchQuery = UrlRules.isSearch(input)
        if (isSearchQuery) {
            ContextSwitcher.launch(
                ShelfFactory.create(this),
                CoroutineContexts.IO,
                null,
                SearchTask(this, input, null, 1),
                2
            )
            // The entry is tagged "home" while input is blocked, and "address_bar" otherwise.
            val entry = if (inputBlocked) "home" else "address_bar"
            val engine = session.searchEngine as SearchEngineState
            val params = mapOf("entry" to entry, "engine_id" to engine.id)
            // Analytics errors are swallowed so a search submission always reaches navigation.
            try {
                Analytics.trackEvent(this, "browser_search_submitted", params)
            } catch (_: Throwable) {
                // 分析失败不阻断浏览
            }
        }
        setOmniboxExpanded(true, focusAddressBar = false)
        binding.urlInput.clearFocus()
        hideKeyboard()

        // 提交URL/搜索
        val target = UrlRules.query(input, session.searchEngine as SearchEngineState)
        // If the target is not handled while the home page is showing, the omnibox is collapsed.
        if (!handleUrlInput(target) && homeShowing) {
            applyFullscreenFlag(this, 3)
        }
    }

    private fun refreshIfNeeded(forceReload: Boolean) {
        // 阶段1: 计算上下文
        val currentUrl = if (sessionActive) session.currentPage().url else ""
        val view = getCurrentWebView()
        val hasSession = sessionActive
        val hasWebView = view != null
        val isHome = homeShowing
        // This local shadows the isPrivate field. It reflects only whether the current URL counts
        // as private.
        val isPrivate = UrlRules.isPrivateUrl(currentUrl)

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
            configureWebView(view, currentUrl)
        }
        if (plan.shouldReload && view != null) {
            view.reload()
        }
        if (plan.shouldUpdateMenu && browserMenu != null) {
            updateBrowserMenu()
        }
    }

    private fun showSecureDnsSheet() {
        // Without a settings repository the sheet is never opened.
        val repo = settingsRepo ?: return
        val state = DnsProbeState()
        state.onChange = MainActivityAction(this, 8)
        state.activity = this
        state.settings = repo
        val sheet = SheetDialog(this)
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
        // The first probe runs right after the sheet is shown, with the same views the probe
        // button later reuses.
        DnsProbeState.probe(state, dnsAdapter, hint, sheet, progress, probeBtn, false)
    }

    private fun setContentBottomMargin(bottomMargin: Int) {
        val p1 = binding.webContainer.layoutParams as? ContentLayoutParams
        // Layout params are reassigned only when the margin actually changes, which avoids a
        // layout pass on every call with the same value.
        if (p1 != null && p1.bottomMargin != bottomMargin) {
            p1.bottomMargin = bottomMargin
            binding.webContainer.layoutParams = p1
        }
        val p2 = binding.homeContainer.layoutParams as? ContentLayoutParams
        if (p2 != null && p2.bottomMargin != bottomMargin) {
            p2.bottomMargin = bottomMargin
            binding.homeContainer.layoutParams = p2
        }
    }

    private fun showSiteSettingsSheet() {
        // Site settings need a loaded page, so the home page and an inactive session both show the
        // same toast.
        if (!sessionActive || homeShowing) {
            Toast.makeText(this, R.string.site_settings_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        val currentUrl = session.currentPage().url
        val host = UrlRules.host(currentUrl)
        if (host.isNullOrBlank()) {
            Toast.makeText(this, R.string.site_settings_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        val prefs = ParserContext(24, this, MenuActionHandler(this, 12), SwitchedFunction3(this, 2))
        val global = siteSettings
        val override = SiteSettingsLookup.find(this, host)
        // The host is read again for display, and a blank result here ends the method with no
        // toast.
        val hostLabel = UrlRules.host(currentUrl)
        if (hostLabel.isNullOrBlank()) {
            return
        }
        val sheet = SheetDialog(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.sheet_site_settings, null, false)

        // 按顺序查找必需的子视图，缺失时报告其资源名
        fun reportMissing(id: Int) {
            ErrorHelper.fail("Missing required view with ID: " + layout.resources.getResourceName(id))
        }

        // Lookups run in layout order and stop at the first missing view. The sheet is then never
        // shown.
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
        // Rounds the site's text zoom to the nearest multiple of 10, then clamps it to 50..200.
        // With no override it stays at 100. For example, 117 gives 122 / 10 * 10 = 120, and 44
        // gives 49 / 10 * 10 = 40, which is then raised to 50.
        working.value = (((override?.textZoom ?: 100) + 5) / 10 * 10).coerceIn(50, 200)
        // For each of these settings, a non-null per-site override replaces the global value. A
        // missing override keeps the global one.
        var desktopEnabled = global.desktopMode
        override?.desktopMode?.let { desktopEnabled = it }
        var jsEnabled = global.javaScriptEnabled
        override?.javaScriptEnabled?.let { jsEnabled = it }
        var imagesEnabled = global.loadImages
        override?.loadImages?.let { imagesEnabled = it }
        val adblockBlocked = global.adblockExceptions
        // A host listed in adblockExceptions has ads allowed, so the switch below shows the
        // inverse of this value.
        val adsAllowed = DomainMatcher.matches(hostLabel, adblockBlocked)
        desktopSwitch.isChecked = desktopEnabled
        jsSwitch.isChecked = jsEnabled
        imagesSwitch.isChecked = imagesEnabled
        blockAdsSwitch.isChecked = !adsAllowed
        ParserContext.bindSettings(binding, prefs, working)
        val origin = UrlOrigins.origin(currentUrl)
        val hasOrigin = origin != null
        // Permission rows are only meaningful with an origin, so the header and all three rows
        // hide together when none can be derived.
        permissionsHeader.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        locationRow.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        cameraRow.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        micRow.visibility = if (hasOrigin) View.VISIBLE else View.GONE
        if (origin != null) {
            val permissionSnapshot = SitePermissionManager.getPermissions(this)
            val normalized = UrlOrigins.origin(origin)
            val entry =
                normalized?.let { permissionSnapshot[it] } ?: emptyMap()
            val ref1 = FileRef()
            ref1.value = entry[SitePermissionType.LOCATION] ?: PermissionState.ASK
            val ref2 = FileRef()
            ref2.value = entry[SitePermissionType.CAMERA] ?: PermissionState.ASK
            val ref3 = FileRef()
            ref3.value = entry[SitePermissionType.MICROPHONE] ?: PermissionState.ASK
            ParserContext.bindPermissions(binding, prefs, ref1, ref2, ref3)
            // Each row's listener receives its own state first and the other two after it. This
            // lets all three rows be rebound together when one changes.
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
        // The first argument (0 to 3) selects which setting the listener changes. All four share
        // the same working zoom holder and host.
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
        // 0 and 1 select decrease and increase. Both act on the working value rounded above.
        fontMinus.setOnClickListener(
            SiteFontListener(0, binding, prefs, working, hostLabel)
        )
        fontPlus.setOnClickListener(
            SiteFontListener(1, binding, prefs, working, hostLabel)
        )
        sheet.show()
    }

    companion object {
        const val NO_FLAGS = 0

        @JvmStatic
        fun urlsMatch(urlA: String?, urlB: String?): Boolean {
            // A null or blank URL never matches, even another blank one.
            if (urlA.isNullOrBlank() || urlB.isNullOrBlank()) return false
            if (urlA == urlB) return true
            // Ignores any run of trailing slashes, so "a.com/" matches "a.com" and "a.com//".
            return urlA.trimEnd('/') == urlB.trimEnd('/')
        }

        @JvmStatic
        fun extractIntentUrl(intent: Intent?): String? {
            if (intent == null) return null
            if (intent.action == Intent.ACTION_SEND) {
                val text =
                    intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.toString().orEmpty()
                if (text.isEmpty()) return null
                // If no URL is found in the shared text, the whole trimmed text is returned. It is
                // not checked for an http or https scheme.
                val match = UrlExtractor.urlRegex.find(text) ?: return text
                return match.value.trimEnd(*UrlExtractor.trailingChars)
            }
            val fromData = normalizeHttpUrl(intent.data?.toString())
            // Browsable VIEW intents use only the data URI. Other intents fall back to the
            // "extra_open_url" extra when the data is absent or is not http(s).
            return if (intent.action == Intent.ACTION_VIEW && intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
                fromData
            } else {
                fromData ?: normalizeHttpUrl(intent.getStringExtra("extra_open_url"))
            }
        }

        @JvmStatic
        fun startTracked(job: Job2) {
            // The listener list is created on first use, and the listener is added before start().
            val listener = CompletionListener()
            var listeners = job.listeners
            if (listeners == null) {
                listeners = ArrayList()
                job.listeners = listeners
            }
            listeners.add(listener)
            job.start()
        }

        @JvmStatic
        fun applyFullscreenFlag(activity: MainActivity, dx: Int) {
            // Only bit 0 of dx is read. A value of 3 expands the omnibox, and 2 collapses it. The
            // second argument is always true here.
            activity.setOmniboxExpanded((dx and 1) != 0, true)
        }

        @JvmStatic
        fun openUrlFromExternal(activity: MainActivity, url: String) {
            activity.openUrlInNewTab(url, "other")
        }

        @JvmStatic
        fun normalizeHttpUrl(value: String?): String? {
            // Null or whitespace-only input becomes "", which has neither prefix and yields null.
            // The scheme check ignores case, and the returned value is the trimmed text.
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
