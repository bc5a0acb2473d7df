package com.renviro.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renviro.app.ui.music.MusicActivity
import com.renviro.browser.R
import kotlinx.coroutines.launch
import unnamed.Analytics
import unnamed.AnalyticsState
import unnamed.BaseActivity
import unnamed.BrowserMenu
import unnamed.ClosedTabTracker
import unnamed.DataRepository
import unnamed.ExternalUrlHandler
import unnamed.HomeShortcutAdapter
import unnamed.Job2
import unnamed.MainBinding
import unnamed.NavigationMode
import unnamed.ResultLauncher
import unnamed.SearchEngine
import unnamed.SettingsRepository2
import unnamed.TabSession

class MainActivity : BaseActivity() {

    companion object {
        private const val TAG_MUSIC_PREFS = "music_feature"
        private const val KEY_MUSIC_ENABLED = "enabled"
    }

    // ── Bindings ────────────────────────────────────────────────────────────
    lateinit var binding: MainBinding
    lateinit var settingsRepo: SettingsRepository2
    lateinit var dataRepo: DataRepository

    // ── Session & State ─────────────────────────────────────────────────────
    lateinit var session: TabSession
    lateinit var browserMenu: BrowserMenu
    var editingUrl = false
    var flagE1 = false
    var flagI1 = false
    var hasError = false
    var isViewActive = false
    var homeShowing = true

    // ── Home ────────────────────────────────────────────────────────────────
    var adapter: HomeShortcutAdapter? = null
    var fallbackList: List<HomeRecentItem?>? = null

    var inputBlocked = false

    var loadJob: Job2? = null
    val activeTabIds = LinkedHashSet<String>()

    lateinit var activityLauncher: ResultLauncher

    fun bookmarkCurrentPage() {
        if (!isViewActive) return
        val tab = session.currentTab()
        if (!homeShowing) {
            // Only http(s) pages can be bookmarked; home and blank pages show the invalid-URL
            // toast.
            if (!AnalyticsState.isBlankPage(tab.url) &&
                (tab.url.startsWith("http://", true) || tab.url.startsWith("https://", true))
            ) {
                lifecycleScope.launch { addBookmark(tab) }
                return
            }
        }
        Toast.makeText(this, R.string.bookmark_invalid_url, Toast.LENGTH_SHORT).show()
    }

    fun setRecentTabs(items: List<HomeRecentItem?>) {
        // Capped at 30 entries, and the same list backs the adapter and the fallback.
        val recent = items.take(30)
        fallbackList = recent
        adapter?.items = recent
        adapter?.notifyDataSetChanged()
        sendRecentItems(recent)
    }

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
        if (!homeShowing || inputBlocked) return
        binding.searchInput.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.searchInput, 0)
    }

    fun refreshUrlDisplay() {
        if (homeShowing) return
        if (editingUrl) {
            binding.urlText.visibility = View.GONE
            binding.urlEditContainer.visibility = View.VISIBLE
        } else {
            binding.urlText.visibility = View.VISIBLE
            binding.urlEditContainer.visibility = View.GONE
            val tab = session.currentTab()
            binding.urlText.text = resolveTabTitle(tab, tab.url)
        }
    }

    fun updateToolbar() {
        // Reset on every call; it stays true only when the view is inactive.
        hasError = false
        if (!isViewActive) {
            hasError = true; return
        }
        // A real page gets a fresh tab, a blank page just returns home, and on home only the
        // keyboard is shown.
        if (!homeShowing && !AnalyticsState.isBlankPage(session.currentTab().url)) {
            openNewTab("toolbar")
        } else if (!homeShowing) {
            showHomePage()
        }
        // Posted so focus is requested after the home change above has been laid out.
        binding.root.post { showKeyboard() }
    }

    fun closeTabs(tabIds: List<String>, showHome: Boolean) {
        // An empty list returns before the tracker, the UI or the saved tabs are touched.
        if (tabIds.isEmpty()) return
        ClosedTabTracker.onTabsClosed(tabIds)
        editingUrl = false
        tabIds.forEach { activeTabIds.remove(it) }

        when {
            showHome -> {
                homeShowing = true
                binding.webViewContainer.removeAllViews()
                // Everything except the current tab is closed, so home opens with a single tab.
                closeExtraTabs(session.currentTab().id)
                updateOmniboxForTab(); applyHomeMode(); startAdLoad()
            }

            !homeShowing -> {
                val tab = session.currentTab()
                val wv = getOrCreateWebView(tab, false)
                val url = tab.url
                val loadedUrl = wv.url
                // The stored URL is loaded only into a view that has nothing loaded yet, so an
                // existing page is not reloaded.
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

    fun setTabPadding(compact: Boolean) {
        // Padding is in dp: at density 2.75, compact gives 11 px and normal gives 44 px.
        val density = resources.displayMetrics.density
        binding.addressBar.setPaddingRelative(
            ((if (compact) 4 else 16) * density).toInt(),
            binding.addressBar.paddingTop,
            binding.addressBar.paddingEnd,
            binding.addressBar.paddingBottom
        )
    }

    fun loadUrl(input: String, fromSearch: Boolean) {
        val resolved: String
        if (fromSearch) {
            val query = input.trim()
            val isUrlInput = query.startsWith("http://", true) || query.startsWith("https://", true)
            // Only non-empty, non-URL text counts as a search for analytics. runCatching keeps an
            // analytics failure from stopping the load.
            if (query.isNotEmpty() && !isUrlInput) {
                val engine = session.searchEngine as SearchEngine
                val params = mapOf("entry" to "share", "engine_id" to engine.id)
                runCatching { Analytics.trackEvent(this, "browser_search_submitted", params) }
            }
            val engine = session.searchEngine as SearchEngine
            val trimmed = input.trim()
            // Empty input resolves to about:blank instead of searching for an empty string.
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
        // Only non-http(s) results are offered to ExternalUrlHandler; when it handles one, nothing
        // is loaded here.
        if (!resolved.startsWith("http://", true) && !resolved.startsWith("https://", true)) {
            if (ExternalUrlHandler.handle(this, resolved, getCurrentWebView())) return
        }
        // A tab already showing a real page is kept and the result opens in a new tab; a blank
        // current tab is reused through openUrl.
        if (!AnalyticsState.isBlankPage(session.currentTab().url)) {
            session.addTab(resolved)
            val params = mapOf("entry" to "intent")
            runCatching { Analytics.trackEvent(this, "browser_tab_created", params) }
            homeShowing = false
            editingUrl = false
            applyHomeMode()
            showWebView(getOrCreateWebView(session.currentTab(), true))
            refreshUi(); saveTabs()
            return
        }
        openUrl(resolved)
    }
}
