package com.renviro.app

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.renviro.app.ui.ai.ChatGptActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AddressSuggestionsView
import unnamed.AnalyticsManager
import unnamed.BaseActivity
import unnamed.DataRepository
import unnamed.DelayedSyncTask
import unnamed.EchDirectFallback
import unnamed.ExternalUrlHandler
import unnamed.Filter
import unnamed.FilterUpdater
import unnamed.HistoryRepository
import unnamed.HostActivityRegistry
import unnamed.InterceptCache
import unnamed.Logger
import unnamed.MainBinding
import unnamed.MainHostCallbacks
import unnamed.NetworkErrorBackoff
import unnamed.ResultLauncher
import unnamed.RewardConfig
import unnamed.SettingsRepository
import unnamed.SitePermissionManager
import unnamed.StorageHelper
import unnamed.TabSession
import unnamed.mergeFilters
import unnamed.toFilter

class MainActivity : BaseActivity() {

    lateinit var binding: MainBinding

    lateinit var settingsRepo: SettingsRepository
    lateinit var dataRepo: DataRepository

    lateinit var session: TabSession

    lateinit var historyRepo: HistoryRepository

    var editingUrl = false
    var pendingUrl: String? = null
    var isLoading = false
    var sessionActive = false

    var homeShowing = true

    var pendingJob: Job? = null

    var loadJob: Job? = null

    var dataSaver = false

    var menuIconEnabled = false

    var pendingReload = false

    var buildHasAdRules = false

    var isVisible = false

    var echSnackbar: Snackbar? = null

    var pendingRequests: Snackbar? = null

    var customViewShown = false

    var customView: View? = null

    var customViewCallback: WebChromeClient.CustomViewCallback? = null

    var addressSuggestions: AddressSuggestionsView? = null

    var overlayPopup: PopupWindow? = null

    var backHandler: SitePermissionManager? = null

    val activeTabIds = LinkedHashSet<String>()

    // Access-ordered map of tab id to its WebView
    val webViews = LinkedHashMap<String, WebView>(16, 0.75f, true)

    /**
     * Access-ordered like webViews: every get() moves the entry to the end, so iteration runs from
     * least to most recently used.
     */
    val iconCache = LinkedHashMap<String, ByteArray>(8, 0.75f, true)

    val mainHandler = Handler(Looper.getMainLooper())

    val hideBannerTask = Runnable {
        binding.rewardBanner.visibility = android.view.View.GONE
    }

    var layoutConfig = RewardConfig()

    val resultLauncher: ResultLauncher

    val delayedSyncTask: DelayedSyncTask

    var savedOrientation = 0

    override fun onDestroy() {
        // These static listeners are set again on every onResume. Clearing them here keeps the
        // static fields from holding lambdas that refer to this destroyed activity.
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

        // binding is lateinit, so onDestroy may run before it was assigned; reading it then would
        // throw UninitializedPropertyAccessException.
        if (this::binding.isInitialized) {
            binding.root.removeCallbacks(delayedSyncTask)
        }

        val manager = backHandler
        if (manager != null) {
            val queue = manager.queue
            // The cancel listener is removed before dismiss() so this teardown does not run the
            // dialog's cancel handling.
            manager.dialog?.setOnCancelListener(null)
            manager.dialog?.dismiss()
            manager.dialog = null
            manager.resultCallback = null
            if (manager.isShowing) {
                manager.dismissRequested = true
            }
            val active = manager.activeRequest
            manager.activeRequest = null
            // The queue is copied and cleared before any cancel call runs, so the loop below works
            // on a fixed list even if those calls touch the queue.
            val queued = queue.toList()
            queue.clear()
            if (active != null) {
                SitePermissionManager.cancelRequest(active)
            }
            queued.forEach { SitePermissionManager.cancelQueued(it) }
        }

        // Loops over a copy of the keys so entries can leave webViews during the loop. In an
        // access-ordered map even get() is a structural change, so iterating the live key set here
        // would throw ConcurrentModificationException.
        webViews.keys.toList().forEach { discardWebView(it, false) }
        iconCache.clear()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleRewardIntent(intent)

        // The prefetch URL is cleared before it is used, so it is loaded at most once. If the
        // session is not active yet, it is parked in pendingUrl instead.
        val prefetchUrl = Logger.pendingAdPrefetch
        Logger.pendingAdPrefetch = null
        if (prefetchUrl != null) {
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

        // No usable URL means the intent is ignored. An ACTION_SEND intent is flagged the same way
        // whether it is loaded now or deferred.
        val url = extractIntentUrl(intent) ?: return
        if (!sessionActive) {
            pendingUrl = url
            isLoading = intent.action == Intent.ACTION_SEND
            return
        }
        loadUrl(url, intent.action == Intent.ACTION_SEND)
    }

    override fun onPause() {
        // The banner hide task must not fire while paused. onResume shows the banner again when
        // home is showing.
        mainHandler.removeCallbacks(hideBannerTask)
        webViews.values.forEach { wv ->
            // Pause any playing media before pausing the WebView
            try {
                // A failing script is only logged, so wv.onPause() below still runs for every
                // WebView.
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
        saveTabs()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        EchDirectFallback.stateListener = Runnable { refreshAdBlockStateLock() }
        EchDirectFallback.fallbackListener = Runnable { showEchTroubleSnackbar() }

        // Both conditions must hold for the snackbar to appear on resume; the same snackbar also
        // appears later through fallbackListener.
        if (NetworkErrorBackoff.needsInit() &&
            NetworkErrorBackoff.mode != "proxy_port"
        ) {
            showEchTroubleSnackbar()
        }

        // Match the system bar icon colour to the current night mode.
        val isDark = (resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        val window = window
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = !isDark
        insetsController.isAppearanceLightNavigationBars = !isDark

        if (sessionActive) {
            // 恢复可见 WebView 的 JS / 渲染能力
            if (!homeShowing) getCurrentWebView()?.onResume()
            webViews.forEach { (id, wv) -> if (session.findTab(id)?.isVisible == true) wv.onResume() }
        }

        if (sessionActive && homeShowing) {
            startAdLoad()
            updateAdblockStats()
            updateVpnStats()
            showRewardBanner()
            updateRewardBanner()
        }
        // Nothing below may run before the session is active, because it relies on session state.
        if (!sessionActive) return
        lifecycleScope.launch {
            warmupEchSession()
        }
    }

    override fun onStart() {
        super.onStart()
        // The registry holds a host only between onStart and onStop; onStop sets it back to null.
        HostActivityRegistry.host = MainHostCallbacks(this)
    }

    override fun onStop() {
        HostActivityRegistry.host = null
        pendingRequests?.dismiss()
        pendingRequests = null
        isVisible = false
        saveTabs()
        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (!sessionActive) return
        // Only the two most severe trim levels trigger this. The current tab's WebView is always
        // kept so the visible page survives.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            // 严重内存压力：清空缓存 + 释放非当前标签的 WebView
            InterceptCache.clearAll()
            val activeId = session.currentTab().id
            webViews.keys.toList().filter { it != activeId }.forEach { discardWebView(it, true) }
        }
    }

    suspend fun syncAdBlockFilters(filters: List<Filter>) {
        // Auto-sync is skipped when the build ships its own rules, in incognito, or when a local
        // rules file exists.
        if (buildHasAdRules) return
        if (settingsRepo.dataStore.data.map { it.incognito }.first()) return
        if (FilterUpdater.getIkunFile(this).isFile) {
            settingsRepo.useLocalRules()
            return
        }
        // If reading the stored block lists throws, the bundled lists are used instead. If both
        // give nothing, only the passed filters are merged.
        val blockLists = runCatching { StorageHelper.getBlockLists(this) }.getOrNull()
            ?: StorageHelper.getBundledBlockLists(this)
        val ruleFilters = blockLists
            ?.filters
            ?.filter { it.enabled }
            ?.map { entity -> entity.toFilter().copy(isBuiltin = true) }
            ?: emptyList()
        val merged = mergeFilters(filters, ruleFilters)
        // An empty merge never starts an update.
        if (merged.isEmpty()) return
        withContext(Dispatchers.Main) {
            FilterUpdater.runUpdate(
                this@MainActivity, merged, trigger = "auto",
            )
        }
    }

    fun handleUrl(url: String): Boolean {
        // Only non-http(s) schemes reach ExternalUrlHandler; the scheme check ignores case.
        // Returns false when the handler took the URL; otherwise the URL is opened here.
        if (!url.startsWith("http://", ignoreCase = true) &&
            !url.startsWith("https://", ignoreCase = true) &&
            ExternalUrlHandler.handle(this, url, getCurrentWebView())
        ) return false
        openUrl(url)
        return true
    }

    fun openNewTab(entry: String) {
        session.selectTab(null)
        runCatching {
            AnalyticsManager.logEvent(this, "browser_tab_created", mapOf("entry" to entry))
        }
        homeShowing = true
        editingUrl = false
        hideFindBar()
        applyFullscreenFlag(this, 2)
        binding.webContainer.removeAllViews()
        closeExtraTabs(session.currentTab().id)
        updateOmniboxForTab()
        applyHomeMode()
        startAdLoad()
        refreshUi()
        saveTabs()
    }

    fun hideCustomView() {
        // The callback and popup are moved into locals and the fields cleared first, so a
        // re-entrant call during teardown finds nothing left to release.
        val cb = customViewCallback
        val customViewPopup = overlayPopup
        overlayPopup = null
        addressSuggestions?.release()
        (addressSuggestions?.parent as? ViewGroup)?.removeView(addressSuggestions)
        addressSuggestions = null
        binding.root.post { customViewPopup?.dismiss() }
        customView?.let { binding.videoContainer.removeView(it) }
        binding.videoContainer.setKeepScreenOn(false)
        binding.videoContainer.visibility = android.view.View.GONE
        customView = null
        customViewCallback = null
        // Restores the orientation saved by showCustomView before it may have forced landscape.
        requestedOrientation = savedOrientation

        // Show the system bars again.
        val window = window
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.show(android.view.WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = 0
        }
        // The WebView is told the custom view is gone only after the views are removed and the
        // system bars are back.
        cb?.onCustomViewHidden()
        val rootWebView = getCurrentWebView()
        rootWebView?.let {
            // 退出网页自定义视图后恢复原生视频控制栏
            try {
                // The script clears the hide flag, disconnects the observer, and puts back the
                // original 'controls' descriptor on HTMLMediaElement. It then restores each
                // video's saved controls state, including videos in same-origin iframes and shadow
                // roots. Cross-origin iframe access throws and is caught, so those videos are left
                // as they are.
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
            it.post { it.requestLayout() }
        }
    }

    override fun startActivity(intent: Intent) {
        // Web search intents are handled in-app and never reach the system.
        if (handleWebSearchIntent(intent)) return
        super.startActivity(intent)
    }

    fun showCustomView(view: View, rotation: Int, callback: WebChromeClient.CustomViewCallback) {
        // The previous custom view is torn down first, so savedOrientation is read after the old
        // orientation was restored, not the forced one.
        if (customView != null) hideCustomView()
        savedOrientation = requestedOrientation
        customView = view
        customViewCallback = callback
        // The fullscreen view consumes every touch so none fall through to the layout beneath.
        view.setOnTouchListener { _, _ -> true }
        binding.videoContainer.bringToFront()
        binding.videoContainer.visibility = android.view.View.VISIBLE
        binding.videoContainer.setKeepScreenOn(true)
        // -1 is MATCH_PARENT for both width and height.
        binding.videoContainer.addView(view, FrameLayout.LayoutParams(-1, -1))

        // Overlay shown in a popup above the fullscreen video
        val sug = AddressSuggestionsView(this)
        addressSuggestions = sug
        // The popup is full-size and not focusable, so key events and the IME stay with the
        // activity window.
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
            // When this returns true, the event is consumed here and never dispatched to the
            // overlay's views.
            setTouchInterceptor { _, ev ->
                sug.isTransparentTouch(ev.x, ev.y)
            }
        }
        overlayPopup = customViewPopup
        // SCREEN_ORIENTATION_UNSPECIFIED means the page asked for no orientation, so the current
        // one is kept.
        val applyLandscape = rotation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (applyLandscape) requestedOrientation = rotation

        val host = getCurrentWebView()
        sug.attach(host, applyLandscape) { hideCustomView() }

        // Posted so the popup is shown after the video view has been added; showAtLocation uses
        // that view's window token.
        binding.videoContainer.post {
            customViewPopup.showAtLocation(view, android.view.Gravity.NO_GRAVITY, 0, 0)
        }

        // Hide the system bars while the video is fullscreen.
        val window = window
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let { controller ->
                controller.hide(android.view.WindowInsets.Type.systemBars())
                // Hidden bars come back only briefly on a swipe, then hide again.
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

    fun openAiChat(entry: String) {
        // The target activity reads "mode" and "analytics_entry" from these extras.
        val intent = Intent(this, ChatGptActivity::class.java)
            .putExtra("mode", "chat")
            .putExtra("analytics_entry", entry)
        startActivity(intent)
    }

}
