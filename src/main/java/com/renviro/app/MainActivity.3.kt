package com.renviro.app

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.color.MaterialColors
import com.renviro.browser.R
import unnamed.Action
import unnamed.AnalyticsState
import unnamed.BaseActivity
import unnamed.BrowserMenu
import unnamed.DataRepository
import unnamed.DomainMatcher
import unnamed.FileCleaner
import unnamed.Job2
import unnamed.MainBinding
import unnamed.NetworkErrorBackoff
import unnamed.SiteSettings
import unnamed.TabListAdapter
import unnamed.TabListItem
import unnamed.TabSession
import unnamed.UserAgentSetup
import unnamed.UserAgents
import unnamed.WindowInsetsHandler
import unnamed.n5

class MainActivity : BaseActivity() {

    private lateinit var binding: MainBinding
    private var dataRepo: DataRepository? = null
    private lateinit var session: TabSession
    private lateinit var browserMenu: BrowserMenu
    private var sessionActive = false
    private var homeShowing = true
    private var fullscreen = false
    private var lastBackPressTime = 0L
    private var isPrivate = false
    private var editingUrl = false
    private var siteSettings = SiteSettings()
    private var pendingUrl2: String? = null
    private var pendingJob: Job2? = null
    private var stateFlag = false
    private var uiFlag = false
    private var nodeSwitching = false
    // 选择模式下选中的标签页 ID
    private val activeTabIds = linkedSetOf<String>()
    // LRU 缓存：accessOrder=true 使 get() 自动刷新最近访问条目
    private val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)
    private val iconCache = LinkedHashMap<String, Bitmap>(8, 0.75f, true)

    private fun canAddTab(): Boolean {
        if (!sessionActive) return false
        // 在首页且最多一个标签时，只有存在非空白页的标签才允许新建
        if (session.tabs.size <= 1 && homeShowing) {
            return session.tabs.any { !AnalyticsState.isBlankPage(it.url) }
        }
        return true
    }

    private fun attachTabViews(visible: WebView) {
        if (!sessionActive) return
        val container = binding.wvContainer
        val fullscreenParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Iterating and reading webViews by key reorders the access-ordered map, so attached tabs
        // count as recently used.
        for (tab in session.tabs) {
            if (!tab.attached) continue
            val webView = webViews[tab.id] ?: continue
            if (webView === visible) continue
            val oldParent = webView.parent as? ViewGroup
            // A view is detached only from a foreign parent. A view already in the container stays
            // put and is not re-added.
            oldParent?.takeIf { it !== container }?.removeView(webView)
            // Background tabs are inserted at index 0, which keeps them beneath the visible view.
            if (webView.parent !== container) container.addView(webView, 0, fullscreenParams)
        }
        // bringToFront is called only when the visible view is not already the topmost child.
        if (visible.parent === container &&
            container.getChildAt(container.childCount - 1) !== visible
        ) {
            visible.bringToFront()
        }
    }
    private var loadJob2: Job2? = null
    // 启动器
    private lateinit var launcher: n5

    private val isReady: Boolean
        get() = !isFinishing && !isDestroyed && sessionActive && ::session.isInitialized

    private fun refreshUi() {
        if (!sessionActive) return
        val tab = session.currentTab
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

    private fun closeCurrentTab() {
        // On the home page there is no current tab to close. With one tab left, closing shows the
        // home page instead.
        if (!sessionActive || homeShowing) return
        if (session.tabs.size <= 1) {
            showHomePage()
            return
        }
        // currentIndex is read under the session lock, the same lock closeTab uses when it mutates
        // the list.
        val i = synchronized(session.lock) { session.currentIndex }
        closeTab(i)
    }

    private fun updateBrowserMenu() {
        if (!::browserMenu.isInitialized) return
        val url = if (sessionActive && !homeShowing) session.currentTab.url else null
        val settings = resolveSiteSettings(url)

        browserMenu.setToggle(Action.DESKTOP, settings.desktopMode, R.string.menu_desktop_mode_on, R.string.menu_desktop_mode)
        val isDark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        browserMenu.setToggle(Action.NIGHT, isDark, R.string.menu_grid_night_on, R.string.menu_grid_night)
        browserMenu.setToggle(Action.FULLSCREEN, fullscreen && !homeShowing, R.string.menu_grid_fullscreen_on, R.string.menu_grid_fullscreen)
        browserMenu.setToggle(Action.IMAGES, settings.images, R.string.menu_grid_images, R.string.menu_grid_images_off)
        browserMenu.setToggle(Action.JAVASCRIPT, settings.javaScript, R.string.menu_grid_js_on, R.string.menu_grid_js)
        browserMenu.setToggle(
            Action.ADBLOCK,
            run {
                // 每域开关：全局广告过滤开启 且 当前域不在每域黑名单中 才显示"已开启"
                val ss = siteSettings
                // On the home page the URL is null, so only the global switch decides.
                ss.adBlock && url?.let { !DomainMatcher.match(
                    AnalyticsState.domainOf(it), ss.blockedDomains) } ?: ss.adBlock
            },
            R.string.menu_grid_adblock_on,
            R.string.menu_grid_adblock
        )

        // A backoff whose last host is "proxy_port" does not mark the DNS entry as in trouble.
        val dnsInBackoff = NetworkErrorBackoff.isBackingOff() && NetworkErrorBackoff.lastHost != "proxy_port"

        // 安全 DNS 按钮：切换中=主题色，退避=红色，其余=默认文字色
        val switching = nodeSwitching
        val dnsView = browserMenu.getActionView(Action.SECURE_DNS)
        if (dnsView != null) {
            val icon = dnsView.findViewById<ImageView>(R.id.menu_action_icon)
            val label = dnsView.findViewById<TextView>(R.id.menu_action_label)
            val primary = MaterialColors.getColor(dnsView.context, R.attr.colorPrimary, Color.BLACK)
            val textPrimary = MaterialColors.getColor(dnsView.context, android.R.attr.textColorPrimary, Color.BLACK)
            val textSecondary = MaterialColors.getColor(dnsView.context, android.R.attr.textColorSecondary, Color.GRAY)
            // Switching takes precedence over backoff, so a backoff during a switch still shows
            // the primary colour.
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

    private fun closeTab(index: Int) {
        if (index < 0 || index >= session.tabs.size) return
        editingUrl = false
        // The ID is read before removal, because indices shift afterwards.
        val tabId = session.tabs[index].id
        val removed = synchronized(session.lock) {
            val list = session.tabItems
            // The last tab is never removed here. The bounds are rechecked under the lock, because
            // the check above ran without it.
            if (list.size <= 1 || index !in list.indices) false
            else {
                list.removeAt(index)
                // This keeps the same tab current. With [A,B,C], current 2, removing 0 gives
                // current 1, still C. Removing the last tab while it is current moves current to
                // the new last index.
                if (session.currentIndex >= list.size) session.currentIndex = list.size - 1
                else if (index < session.currentIndex) session.currentIndex--
                true
            }
        }
        if (!removed) return

        FileCleaner.cleanTabs(listOf(tabId))
        activeTabIds.remove(tabId)

        val tab = session.currentTab
        if (!homeShowing) {
            val wv = getOrCreateWebView(tab, false)
            val pendingUrl = tab.url
            // Only a view with no loaded URL gets the tab's URL, so an existing page is not
            // reloaded.
            if (wv.url.isNullOrBlank()) loadUrlInView(wv, pendingUrl)
            showWebView(wv)
        } else updateOmniboxForTab()
        // The closed tab's WebView is discarded only after the new current tab has been shown.
        discardWebView(tabId, false)
        refreshUi()
        saveTabs()  // 删除后立即持久化
    }

    private fun updateNavButtons() {
        val wv = getCurrentWebView()
        val canBack = !homeShowing && wv?.canGoBack() == true
        val canForward = !homeShowing && wv?.canGoForward() == true
        // 0.38 alpha marks the button as unavailable. It stays clickable.
        binding.btnBack.alpha = if (canBack) 1f else 0.38f
        binding.btnForward.alpha = if (canForward) 1f else 0.38f
    }

    private fun WebView.configureWebView(url: String?) {
        val s = resolveSiteSettings(url)

        val isDebug = s.debugging
        // A RuntimeException is logged and swallowed, so the rest of the configuration still runs.
        try {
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
            @Suppress("SetJavaScriptEnabled") javaScriptEnabled = s.javaScript
            domStorageEnabled = true
            databaseEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
            // Pages may open windows, but not from script without a user action.
            setJavaScriptCanOpenWindowsAutomatically(false)  // 禁止脚本自动打开窗口
            setSupportMultipleWindows(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE  // 混合内容兼容模式
            mediaPlaybackRequiresUserGesture = false  // 允许媒体自动播放
            // 分站开关
            loadsImagesAutomatically = s.images
            blockNetworkImage = !s.images
            // Adding 5 before integer division rounds halves up: 114 becomes 110, 115 becomes 120,
            // and 30 is clamped to 50.
            textZoom = ((s.textZoom + 5) / 10 * 10).coerceIn(50, 200)  // round to nearest 10, clamped to 50..200
            disabledActionModeMenuItems = WebSettings.MENU_ITEM_WEB_SEARCH

            val isNightSys = (wv.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(this, isNightSys)
            } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                @Suppress("DEPRECATION")
                WebSettingsCompat.setForceDark(
                    this,
                    if (isNightSys) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF
                )
            }

            // 桌面模式使用真实 Chrome UA；手机模式保留系统 WebView UA
            val baseUa = WebSettings.getDefaultUserAgent(wv.context)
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

        // Insets pass through unchanged.
        wv.setOnApplyWindowInsetsListener(WindowInsetsHandler { _, insets -> insets })
        wv.requestApplyInsets()
    }

    private fun updateTabList() {
        // 清理已关闭标签的选中 ID
        activeTabIds.retainAll(session.tabs.map { it.id }.toSet())
        // 退出选择模式
        if (isPrivate && session.tabs.size <= 1) {
            resetPendingPrompts()
        }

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
            // A snapshot is taken so the adapter does not share the mutable set.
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
                // The surviving IDs must keep their old order. For example, old [A,B,C] and new
                // [A,C] give removedIndex 1. Any reorder falls back to notifyDataSetChanged.
                if (removedIndex >= 0 && remainingIds == newIds) {
                    adapter.items = tabData
                    adapter.notifyItemRemoved(removedIndex)
                    tabData.forEachIndexed { i, item ->
                        val old = oldList.getOrNull(if (i < removedIndex) i else i + 1)
                        // Rows after the removal carry a new index, and the active flag may have
                        // moved, so those rows are rebound as well.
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
                    closeTab(index)
                },
                { tab, index ->
                    binding.tabListRecycler.adapter?.let { adapter ->
                        (adapter as TabListAdapter).toggleSelected(tab.id)
                        binding.tabListRecycler.adapter?.notifyItemChanged(index)
                    }
                }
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
        // In selection mode the button stays enabled so the mode can be cancelled with one tab.
        binding.btnSelectMode.isEnabled = hasMultiple || isPriv
        binding.btnSelectMode.text = getString(if (isPriv) R.string.tab_cancel_select else R.string.tab_select)
        binding.tabSelectHint.visibility = if (isPriv) View.GONE else View.VISIBLE
        binding.btnCloseSelected.visibility = if (isPriv) View.VISIBLE else View.GONE
        binding.btnCloseSelected.isEnabled = n > 0
        binding.btnCloseSelected.text = getString(R.string.tab_close_selected, n)
    }

}
