package com.renviro.app

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.renviro.app.reward.TrafficRewardDatabase
import com.renviro.app.ui.video.FullscreenVideoContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import unnamed.BaseActivity
import unnamed.BrowserMenu
import unnamed.DataRepository
import unnamed.HomeShortcutAdapter
import unnamed.InsetsHostView
import unnamed.Job2
import unnamed.KeyNormalizer
import unnamed.LanguageHelper
import unnamed.MainBinding
import unnamed.MixedRowAdapter
import unnamed.PageLoadTimer
import unnamed.PageTab
import unnamed.RemoteConfigCache
import unnamed.SiteItem
import unnamed.TabSession
import unnamed.TrafficRewardRepository
import unnamed.UrlKeys
import unnamed.whitespaceRegex

class MainActivity : BaseActivity() {

    lateinit var binding: MainBinding
    lateinit var session: TabSession
    var overlayPopup: PopupWindow? = null
    var dataRepo: DataRepository? = null
    var bottomBarHost: TrafficRewardRepository? = null
    var addressSuggestions: InsetsHostView? = null

    /** 工具栏显示保护期的截止时间(elapsedRealtime),收起时清零 */
    var lastBackPressTime: Long = 0L

    var desktopMode = false
    var sessionActive = false
    var homeShowing = true
    /**
     * Access-ordered map (third argument true), so iteration runs from least to most recently
     * accessed, and a get() also counts as an access. closeExtraTabs relies on this to evict the
     * stalest WebView first.
     */
    val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)
    var editingUrl = false

    var adapter: HomeShortcutAdapter? = null
    var fontSettings: MixedRowAdapter? = null

    var customView: View? = null

    var pendingUrl2: String? = null

    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val url = data?.getStringExtra(Intent.EXTRA_TEXT)
            if (url != null) openUrl(url)
        }
    }

    var pendingJob: Job2? = null
    var loadJob: Job2? = null

    var startupHandled = false
    var addressBarFocused = false
    var offlineShown = false
    var tabsRestored = false
    var homeRefreshPending = false
    var loadJob2: Job2? = null
    lateinit var browserMenu: BrowserMenu

    // ===================== 输入输出 =====================

    /** 按当前界面状态收起软键盘 */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard using the window token of the input that can hold focus in the
        // current mode. Otherwise the root view's token is used.
        val focus = when {
            homeShowing -> binding.homeSearchInput
            editingUrl -> binding.urlInput
            else -> binding.rootView
        }
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /** 惰性获取流量奖励仓库并缓存,创建失败时返回 null */
    val rewardRepository: TrafficRewardRepository?
        get() = bottomBarHost ?: runCatching {
            val db: TrafficRewardDatabase = BrowserApp.instance.rewardDatabase
            TrafficRewardRepository(db).also { bottomBarHost = it }
        }.getOrNull()

    fun clearSuggestions() {
        // Cancels any in-flight suggestion load before the list is hidden and emptied.
        loadJob?.cancel(null)
        binding.suggestionList.visibility = View.GONE
        binding.suggestionHeader.visibility = View.GONE
        fontSettings?.let { mixedRowAdapter ->
            mixedRowAdapter.items.clear()
            mixedRowAdapter.items.addAll(emptyList())
            mixedRowAdapter.notifyChanged()
        }
    }

    fun closeExtraTabs(activeTabId: String) {
        if (!sessionActive) return
        val keepIds = (
            setOf<String>().toMutableSet().apply {
                add(activeTabId)
                add(session.currentTab().id)
                session.tabs().forEach { tab ->
                    if (tab.keepAlive && tab.loaded) add(tab.id)
                }
                // Also keeps the tab id mapped to the container's last child, when that child is a
                // WebView held in webViews.
                getUrlForView(binding.webViewContainer.getChildAt(binding.webViewContainer.childCount - 1) as? WebView)
                    ?.let { add(it) }
            }
            )

        // Caps live WebViews at 3, but only by evicting ids outside keepIds. When every remaining
        // id is kept, the break ends the loop, so the map can stay above 3.
        while (webViews.size > 3) {
            val victim = webViews.keys.firstOrNull { it !in keepIds } ?: break
            discardWebView(victim, true)
        }
    }

    fun hideFindBar() {
        // Nothing to do when the find bar is neither flagged nor visible.
        if (!addressBarFocused && binding.findBar.visibility != View.VISIBLE) return
        addressBarFocused = false
        binding.findBar.visibility = View.GONE
        binding.findInput.setText("")
        binding.findResultCount.setText("")
        getCurrentWebView()?.clearMatches()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.findInput.windowToken, 0)
    }

    fun handleWebSearchIntent(intent: Intent): Boolean {
        val query = if (intent.action == Intent.ACTION_WEB_SEARCH) {
            // Trims the query, replaces each whitespaceRegex match with one space, and keeps at
            // most 500 characters.
            whitespaceRegex.replace((intent.getStringExtra(SearchManager.QUERY) ?: "").trim(), " ").take(500)
        } else null
        if (query == null) return false
        // An empty query still returns true, so the intent counts as handled even though no search
        // runs.
        if (query.isNotEmpty()) submitSearch(query)
        return true
    }


    fun hideToolbar() {
        resetPendingPrompts()
        // Zero means no protection period is active.
        lastBackPressTime = 0L
        binding.toolbar.apply {
            animate().cancel()
            visibility = View.GONE
            translationY = 0f
        }
        // The scrim stays visible while the browser menu is open.
        if (!browserMenu.isOpen()) binding.toolbarScrim.visibility = View.GONE
    }

    fun showToolbar() {
        // Protection deadline is 450 ms from now. For example, an elapsedRealtime of 10000 gives
        // 10450.
        lastBackPressTime = SystemClock.elapsedRealtime() + 450L
        binding.toolbarScrim.visibility = View.VISIBLE
        binding.toolbar.apply {
            animate().cancel()
            visibility = View.VISIBLE
            alpha = 1f
            translationY = 0f
        }
    }

    fun updateThumbnail(tab: PageTab) {
        tab.thumbnail?.let { binding.tabThumbnail.setImageBitmap(it) }
            ?: binding.tabThumbnail.setImageResource(android.R.drawable.ic_menu_mapmode)
    }

    fun updateTabCount() {
        if (!sessionActive) return
        // An empty tab list still shows "1".
        binding.tabCount.text = session.tabs().size.coerceAtLeast(1).toString()
    }

    // ===================== 站点数据 =====================

    fun startAdLoad() {
        if (!sessionActive || adapter?.loaded == true) return
        // Runs on the IO dispatcher because loadTopSites reads the config cache and assets.
        lifecycleScope.launch(Dispatchers.IO) { loadTopSites() }
    }

    fun loadTopSites(): List<SiteItem> {
        val remote = RemoteConfigCache.loadDefaultSites(this)
            .map {
                SiteItem(
                    uuid = KeyNormalizer.normalizeUuid(it.uuid) ?: UrlKeys.fromUrl(it.url),
                    title = it.title,
                    url = it.url,
                    icon = it.icon,
                    id = it.id,
                    assetTag = "official",
                    ageGateEnabled = it.ageGateEnabled
                )
            }
        // A non-empty remote list wins. Otherwise the bundled asset is used.
        if (remote.isNotEmpty()) return remote
        return runCatching {
            JSONArray(assets.open("default_sites.json").bufferedReader().use { it.readText() }).let { arr ->
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // getString throws when "url" is missing. runCatching then turns the whole
                    // asset into an empty list, not just that entry.
                    val url = o.getString("url")
                    SiteItem(
                        uuid = KeyNormalizer.normalizeUuid(
                            o.optString("uuid", "").trim().takeIf { it.isNotEmpty() }
                        ) ?: UrlKeys.fromUrl(url),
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
        // The home and editing flags must be cleared before applyHomeMode reads them.
        applyHomeMode()
        // The tab's url is set before the WebView is fetched or created and before saveTabs, so
        // the saved state has the new url.
        val tab = session.currentTab().apply { this.url = url }
        val wv = getOrCreateWebView(tab, false)
        loadUrlInView(wv, url)
        showWebView(wv)
        refreshUi()
        saveTabs()
    }

    fun loadUrlInView(wv: WebView, url: String) {
        // 先暂停页内的视频/音频,再加载新页
        try {
            wv.evaluateJavascript(
                "(function(){var list=document.querySelectorAll('video,audio');for(var i=0;i<list.length;i++){try{list[i].pause();}catch(e){}}})();",
                null
            )
        } catch (e: Exception) {
            // A script failure is only logged, and the URL still loads.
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // System bars are hidden again only while a custom view (fullscreen video) is shown. A
        // configuration change can bring the bars back.
        if (customView == null) return
        window.apply {
            // API 30+ uses WindowInsetsController. Older versions fall back to the
            // systemUiVisibility flags.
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
        // PopupWindow.update treats -1 as "keep current size", so this only re-lays out the
        // showing popup.
        overlayPopup?.takeIf { it.isShowing }?.update(
            -1, -1
        )
        customView?.let { fullscreenContainer ->
            fullscreenContainer.elevation = 0f
            FullscreenVideoContainer.applyFullscreenLayout(fullscreenContainer)
        }
    }

}
