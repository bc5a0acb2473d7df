/*
 * Runs the main activity's startup as one suspending sequence: first-run consent, then filter and
 * site-setting loading off the main thread, settings merging, WebView debugging setup, tab
 * restoration, listener and adapter wiring, choice of the first page, and finally an optional
 * delayed update-badge check. Each IO step is awaited before later steps read its result, so the
 * order of calls matters: the session must exist before tabs are restored into it, and
 * siteSettings must be merged before the block policy and session read it. The session's tab list
 * is changed only under session.lock, and TabCache.list only under TabCache.lock.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.GestureDetector
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renviro.app.MainActivity
import com.renviro.browser.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

suspend fun mainStartupCoroutine(activity: MainActivity, fromShortcut: Boolean) {
    // The first run shows the legal consent; declining it finishes the activity and ends startup.
    val consentPrefs = activity.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
    // Returning here skips the write below, so a declined launch shows the dialog again next time.
    if (!runFirstRunConsent(activity, consentPrefs.getBoolean("first_launch_completed", false))) return
    consentPrefs.edit().putBoolean("first_launch_completed", true).apply()
    // The block's value is what reloadSiteSettings returns; the result of loadAtStartup is not
    // kept, and both calls run on the IO dispatcher.
    val loadedGroup = withContext(Dispatchers.IO) {
        AdBlockFilter.loadAtStartup(activity.application)
        activity.reloadSiteSettings()
    }
    // first() suspends until the settings flow emits once and takes only that value, so later
    // changes are not seen here.
    val settings = activity.settingsRepo.settings.first()
    // The search engine loaded from disk overrides the stored one; the settings object is copied only
    // when the two differ, and otherwise reused as is.
    activity.siteSettings =
        if (settings.searchEngine != loadedGroup) settings.copy(searchEngine = loadedGroup) else settings
    // This must follow the siteSettings assignment, because the policy is built from the merged
    // object.
    AdBlockRules.setBlockPolicy(BlockPolicy(activity.siteSettings.adBlockEnabled, activity.siteSettings.adBlockWhitelist))
    activity.applyDnsSettings()
    val debuggingEnabled = activity.siteSettings.webContentsDebugging
    // A RuntimeException from this call is logged and startup goes on without the debugging
    // change.
    try {
        WebView.setWebContentsDebuggingEnabled(debuggingEnabled)
    } catch (e: RuntimeException) {
        Log.w(
            "WebViewConfigurator",
            "setWebContentsDebuggingEnabled($debuggingEnabled) failed (WebView data dir lock?)",
            e
        )
    }
    // The session is built from the search engine after the override above, so both agree.
    activity.session = TabSession(activity.siteSettings.searchEngine)
    // loadTabsFromDb yields a pair: the restored tabs and the saved current index.
    val result2 = withContext(Dispatchers.IO) {
        activity.loadTabsFromDb()
    }
    val list = result2.first
    val savedIndex = result2.second
    if (list.isEmpty()) {
        val session = activity.session
        synchronized(session.lock) { session.clear() }
    } else {
        val session = activity.session
        // Clearing and refilling under the lock keeps other code that takes session.lock from
        // seeing a half-filled tab list.
        synchronized(session.lock) {
            session.tabs.clear()
            session.tabs.addAll(list)
            if (session.tabs.isEmpty()) {
                session.clear()
            } else {
                // A stale saved index is clamped, e.g. a saved 7 with 3 tabs becomes 2, and -1
                // becomes 0.
                session.currentIndex = savedIndex.coerceIn(0, session.tabs.size - 1)
            }
        }
    }
    // Set only after the session holds the restored tabs.
    activity.sessionActive = true
    val tabs = activity.session.tabList()
    val exitUrl = RemoteConfigCache.getExitUrl(activity)
    val id = activity.session.currentTab().id
    // TabCache.list is rebuilt from tabs that are keepAlive or whose URL matches the exit URL;
    // e.g. tabs A (keepAlive), B (exit URL), C (neither) give [A.id, B.id]. matching(id) is read
    // inside the same lock so it sees this list.
    val matchingIds = synchronized(TabCache.lock) {
        val cachedIds = TabCache.list
        cachedIds.clear()
        for (tabState in tabs) {
            if (!tabState.keepAlive && !MainActivity.urlsMatch(tabState.url, exitUrl)) {
                continue
            }
            cachedIds.add(tabState.id)
        }
        TabCache.matching(id)
    }
    // Tabs are stored and saved only when matching returned at least one id.
    if (matchingIds.isNotEmpty()) {
        TabCache.store(activity.session.tabsFor(matchingIds))
        activity.saveTabs()
    }
    // A pending URL is consumed once: read, then cleared on the activity.
    val pendingUrl = activity.pendingUrl
    if (pendingUrl != null) {
        activity.pendingUrl = null
    }
    val wasLoading = activity.isLoading
    activity.isLoading = false
    var value = MainActivity.extractIntentUrl(activity.intent)
    if (pendingUrl != null) {
        value = pendingUrl
    }
    // For a pending URL the share flag comes from the loading state saved above; otherwise it is
    // true only for a SEND intent.
    val isShare = if (pendingUrl != null) wasLoading else activity.intent.action == "android.intent.action.SEND"
    if (value == null && !fromShortcut) {
        // Move away from a home tab to the nearest tab that shows a real page.
        if (AnalyticsState.isHomeUrl(activity.session.currentTab().url)) {
            val session = activity.session
            val currentIndex = synchronized(session.lock) { session.currentIndex }
            // The search first walks back from the current tab; e.g. tabs [page, home, home] with
            // current 2 picks 0. Only if none is found does the fallback take the last non-home
            // tab anywhere, e.g. [home, page] with current 0 picks 1.
            val target = (currentIndex downTo 0).firstOrNull {
                !AnalyticsState.isHomeUrl(activity.session.tabList()[it].url)
            } ?: activity.session.tabList().indices.lastOrNull {
                !AnalyticsState.isHomeUrl(activity.session.tabList()[it].url)
            }
            // Null means every tab is a home tab, and the selection stays as it is.
            if (target != null) {
                activity.session.select(target)
            }
        }
    }
    val hasRealTab = activity.session.tabList().any { !AnalyticsState.isHomeUrl(it.url) }
    // With no URL to open, a shortcut launch always starts on home; otherwise home is shown only
    // when every tab is a home tab.
    activity.startOnHome = value == null && (fromShortcut || !hasRealTab)
    val adapter = HomeShortcutAdapter(
        MenuActionHandler(activity, 3), OpenCallback(
            activity,
            0
        ), MainActivityAction(activity, 1), MainActivityAction(activity, 2), MainActivityAction(
            activity,
            3
        ), MainActivityAction(activity, 4), MainActivityAction(activity, 5)
    )
    activity.adapter = adapter
    // When the preference is missing, the extra shortcut defaults to shown.
    val hasExtraShortcut =
        activity.applicationContext.getSharedPreferences("music_feature", Context.MODE_PRIVATE)
            .getBoolean("enabled", true)
    // The adapter is rebound only when the flag actually changes.
    if (adapter.hasExtraShortcut != hasExtraShortcut) {
        adapter.hasExtraShortcut = hasExtraShortcut
        adapter.notifyDataSetChanged()
    }
    activity.binding.recyclerHomeShortcuts.layoutManager = GridLayoutManager(activity, 4)
    activity.binding.recyclerHomeShortcuts.adapter = adapter
    val touchHelper = ItemTouchHelper(ItemTouchCallback(activity, 1))
    touchHelper.attachToRecyclerView(activity.binding.recyclerHomeShortcuts)
    // The adapter keeps a dispatcher wrapping the same touch helper that was attached to the
    // shortcut list.
    adapter.holder = CallbackDispatcher2(touchHelper, 17)
    activity.binding.btnBack.setOnClickListener(
        MainActivityClickListener(
            activity,
            16
        )
    )
    activity.binding.btnBack.setOnLongClickListener(LongClickListener(activity, 0))
    activity.binding.btnForward.setOnClickListener(
        MainActivityClickListener(
            activity,
            20
        )
    )
    activity.binding.btnForward.setOnLongClickListener(LongClickListener(activity, 1))
    activity.binding.buttonNavHome.setOnClickListener(MainActivityClickListener(activity, 21))
    activity.binding.buttonNavHome.setOnLongClickListener(LongClickListener(activity, 2))
    activity.binding.frameTabs.setOnClickListener(MainActivityClickListener(activity, 22))
    activity.binding.frameTabs.setOnLongClickListener(LongClickListener(activity, 3))
    activity.binding.frameNavMenu.setOnClickListener(MainActivityClickListener(activity, 23))
    activity.binding.frameNavMenu.setOnLongClickListener(LongClickListener(activity, 4))
    activity.binding.urlInput.onFocusChangeListener =
        OmniboxFocusListener(activity.binding.urlInput, activity)
    activity.binding.urlInput.addTextChangedListener(
        OmniboxTextWatcher(
            activity.binding.urlInput,
            activity
        )
    )
    activity.binding.urlInput.setOnEditorActionListener(
        OmniboxEditorActionListener(
            activity.binding.urlInput,
            activity
        )
    )
    activity.binding.buttonHomeSearchBack.setOnClickListener(MainActivityClickListener(activity, 17))
    activity.binding.findInput.onFocusChangeListener = FindFocusListener(activity, 3)
    activity.binding.findInput.addTextChangedListener(TextWatcherListener(activity, 0))
    activity.binding.findInput.setOnEditorActionListener(EditorActionListener(activity, 1))
    val gestureDetector = GestureDetector(activity, GestureListenerAdapter(activity, 1))
    activity.binding.urlText.setOnTouchListener(TouchListener(gestureDetector, 1))
    activity.binding.urlText.setOnClickListener(MainActivityClickListener(activity, 26))
    // One listener instance serves both engine icons, so they behave the same.
    val newTabClick = MainActivityClickListener(activity, 27)
    activity.binding.searchEngineIcon.setOnClickListener(newTabClick)
    activity.binding.urlBarEngineIcon.setOnClickListener(newTabClick)
    activity.updateSearchEngineIcon()
    activity.binding.pageFavicon.setOnClickListener(MainActivityClickListener(activity, 18))
    activity.binding.homeSearchRow.setOnClickListener(MainActivityClickListener(activity, 19))
    activity.binding.buttonFindClose.setOnClickListener(MainActivityClickListener(activity, 13))
    activity.binding.buttonFindPrev.setOnClickListener(MainActivityClickListener(activity, 14))
    activity.binding.buttonFindNext.setOnClickListener(MainActivityClickListener(activity, 15))
    activity.binding.searchInput.addTextChangedListener(TextWatcherListener(activity, 1))
    activity.binding.searchInput.setOnEditorActionListener(EditorActionListener(activity, 0))
    // The same adapter instance is stored as fontSettings and attached to both recentSearchList
    // and suggestionList below, so both lists show its rows.
    val tabsAdapter = MixedRowAdapter(MenuActionHandler(activity, 4))
    activity.fontSettings = tabsAdapter
    val siteGroup = activity.session.searchEngine
    // As with the shortcut adapter, the list is rebound only when the engine differs.
    if (tabsAdapter.engine != siteGroup) {
        tabsAdapter.engine = siteGroup
        tabsAdapter.notifyDataSetChanged()
    }
    TabListViews.prepare(activity.binding.recentSearchList)
    activity.binding.recentSearchList.adapter = tabsAdapter
    TabListViews.prepare(activity.binding.suggestionList)
    activity.binding.suggestionList.adapter = tabsAdapter
    // An explicit URL is loaded with the share flag; otherwise the current tab's WebView is shown
    // unless startOnHome is set, in which case only the omnibox is updated.
    if (value != null) {
        activity.loadUrl(value, isShare)
    } else if (!activity.startOnHome) {
        val currentTab = activity.session.currentTab()
        val view = activity.getOrCreateWebView(currentTab, true)
        activity.showWebView(view)
    } else {
        activity.updateOmniboxForTab()
    }
    activity.applyHomeMode()
    activity.refreshUi()
    activity.startAdLoad()
    activity.intent
    // On a shortcut launch the toolbar is updated when hasError is set, or when the intent is the
    // search shortcut.
    if (fromShortcut) {
        if (!activity.hasError) {
            val intent = activity.intent
            val action = intent?.action
            if (action == "com.renviro.app.action.SHORTCUT_SEARCH") {
                activity.updateToolbar()
            }
        } else {
            activity.updateToolbar()
        }
    }
    // With no update JSON URL, the configured repository string decides: the check is skipped when
    // it is blank after trimming or when isOwnerRepo rejects it. A non-empty JSON URL goes
    // straight to the check.
    if (AppUpdateManager.getUpdateJsonUrl(activity).length <= 0) {
        val githubRepo = activity.getString(R.string.update_github_repo)
        val repo = githubRepo.trim().toString()
        if (repo.length <= 0 || !AppUpdateManager.isOwnerRepo(repo)) {
            return
        }
    }
    // The check waits 3 seconds; if the coroutine is cancelled during this delay, the check and
    // badge update never run.
    delay(3000L)
    AppUpdateManager.checkForUpdateBadge(activity)
    activity.updateUpdateBadge()
}

// Shows the first-run legal dialog unless the terms are already accepted, then asks for the
// notification permission; returns false when the user declined and the activity was finished.
private suspend fun runFirstRunConsent(activity: MainActivity, accepted: Boolean): Boolean {
    // When the terms are already accepted, only the notification permission step below runs.
    if (!accepted) {
        // The deferred connects the two button callbacks to this coroutine, and await below
        // suspends until one of them completes it.
        val decision = CompletableDeferred<Boolean>()
        val termsLink = activity.getString(R.string.first_run_legal_terms_link)
        val privacyLink = activity.getString(R.string.first_run_legal_privacy_link)
        val message = activity.getString(R.string.first_run_legal_message, termsLink, privacyLink)
        val spannable = SpannableString(message)
        val termsUrl = if (LocaleUtils.isChinese(activity)) "https://app-site.example/terms/" else "https://app-site.example/en/terms/"
        // indexOf finds the first occurrence of the link text in the formatted message; -1 skips
        // the span.
        val termsStart = spannable.indexOf(termsLink)
        if (termsStart >= 0) {
            // The span end is start plus length, e.g. a 5-character link at 10 covers 10 to 15.
            spannable.setSpan(URLSpan(termsUrl), termsStart, termsLink.length + termsStart, 33)
        }
        val privacyUrl = if (LocaleUtils.isChinese(activity)) "https://app-site.example/privacy/" else "https://app-site.example/en/privacy/"
        val privacyStart = spannable.indexOf(privacyLink)
        if (privacyStart >= 0) {
            spannable.setSpan(URLSpan(privacyUrl), privacyStart, privacyLink.length + privacyStart, 33)
        }
        val textView = TextView(activity)
        textView.text = spannable
        // Without this movement method the URL spans would not respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setTextAppearance(R.style.TextAppearance_Material3_BodyMedium)
        val padding = 48
        // setPadding takes raw pixels: 48 on the sides, 24 on top, 8 below.
        textView.setPadding(padding, 24, padding, 8)
        // The text color comes from the theme's colorOnSurface, falling back to black; the typed
        // array is recycled once read.
        val ta = activity.obtainStyledAttributes(intArrayOf(R.attr.colorOnSurface))
        textView.setTextColor(ta.getColor(0, Color.BLACK))
        ta.recycle()
        textView.setLinkTextColor(activity.getColor(android.R.color.holo_blue_dark))
        val builder = MaterialAlertDialogBuilder(activity)
        builder.setTitle(R.string.first_run_legal_title)
        builder.setView(textView)
        // A non-cancelable dialog can only be closed by a button, so the deferred is always
        // completed by one of them.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.first_run_legal_agree) { _, _ -> decision.complete(true) }
        builder.setNegativeButton(R.string.first_run_legal_decline) { _, _ -> decision.complete(false) }
        builder.show()
        val agreed = decision.await()
        if (!agreed) {
            activity.finish()
            return false
        }
        // Engine initialization runs on the IO dispatcher and only after a first-run agreement.
        withContext(Dispatchers.IO) {
            activity.initializeEnginesInBackground()
        }
    }
    // On API 33 and above, the request is made on every launch that gets this far, with request
    // code 0.
    if (Build.VERSION.SDK_INT >= 33) {
        activity.requestPermissions(arrayOf<String>("android.permission.POST_NOTIFICATIONS"), 0)
    }
    return true
}
