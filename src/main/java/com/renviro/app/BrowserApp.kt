/*
 * Sets up the process-wide application object. It publishes itself as a singleton, installs crash
 * and coroutine error handling, and restores persisted ad-block and VPN traffic counters into
 * shared atomic holders before background work starts. Several one-shot steps are guarded by
 * compare-and-set flags, so a repeated path does not reload counters or register callbacks twice.
 * Slow work such as the settings migration, analytics start, storage reporting and binding checks
 * goes to an executor or to coroutine scopes. The memory callbacks later flush the traffic
 * counters and drop caches, depending on how severe the trim level is.
 */
package com.renviro.app

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.renviro.app.data.AppDatabase
import com.renviro.app.data.AppSetting
import com.renviro.app.ech.EchDaemonService
import com.renviro.app.reward.TrafficRewardDatabase
import com.renviro.app.ui.novel.SourceVerifyActivity
import com.renviro.browser.R
import com.renviro.novel.EngineHost
import com.renviro.novel.NovelEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.AdBlockStats
import unnamed.AffiliateActivator
import unnamed.AnalyticsLifecycleCoroutine
import unnamed.AnalyticsManager2
import unnamed.AppComponent
import unnamed.AppCoroutineExceptionHandler
import unnamed.AppCrashHandler
import unnamed.AppScopeProvider
import unnamed.AppSettings
import unnamed.BindingChecks
import unnamed.BuiltinScriptLoader
import unnamed.DarkMode
import unnamed.DarkModeMapper
import unnamed.EchDirectFallback
import unnamed.InterceptCache
import unnamed.LifecycleCallbacks
import unnamed.ScriptRegistry
import unnamed.SettingsLoader
import unnamed.SettingsRepository
import unnamed.SiteRepository
import unnamed.StartupHooks
import unnamed.StorageHelper
import unnamed.TrafficStats
import unnamed.VpnTrafficReporter
import java.util.Objects

class BrowserApp : Application() {
    companion object {
        /**
         * Assigned at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BrowserApp
            private set

        @JvmStatic
        fun get(): BrowserApp = instance
    }

    // 数据库和仓库
    val database: AppDatabase get() = AppDatabase.getInstance(this)
    /**
     * Built on first access, so a repository never touched in a session is never created.
     */
    val siteRepository: SiteRepository by lazy { SiteRepository(this) }
    val rewardDatabase: TrafficRewardDatabase by lazy { TrafficRewardDatabase.create(this) }

    /**
     * The SupervisorJob keeps one failing launch from cancelling its siblings, and the handler
     * receives exceptions those launches do not catch.
     */
    val appScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + AppCoroutineExceptionHandler(this)
    )

    override fun onCreate() {
        super.onCreate()
        // Set before any other step so helpers that call BrowserApp.get() during startup find the
        // instance.
        instance = this
        AppComponent.init(this)
        // The previous handler is captured and passed on, so the crash handler wraps it rather
        // than discarding it.
        val previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            AppCrashHandler(this, previousUncaughtExceptionHandler)
        )
        StartupHooks.install()
        EchDirectFallback.restoreFromPersistedFallback(this)
        val echDaemonStopValue = EchDaemonService.stopFlag
        // Only the caller that flips the flag from false to true registers the default callbacks;
        // a second pass finds it true and skips.
        if (echDaemonStopValue.compareAndSet(false, true)) {
            registerActivityLifecycleCallbacks(LifecycleCallbacks.DEFAULT)
        }

        val settings = AppSettings(this)
        // A missing preference or an unknown key yields null, which falls back to FOLLOW_SYSTEM
        // below.
        val darkMode = DarkMode.entries.firstOrNull {
            it.key == settings.prefs.getString("dark_mode", null)
        }
        AppCompatDelegate.setDefaultNightMode(DarkModeMapper.toNightMode(darkMode ?: DarkMode.FOLLOW_SYSTEM))

        val adBlockPrefs = applicationContext.getSharedPreferences("adblock_stats", Context.MODE_PRIVATE)
        AdBlockStats.prefs.set(adBlockPrefs)
        // The stored counts load only once per process, and negative stored values are clamped, so
        // a stored -5 becomes 0.
        if (AdBlockStats.initialized.compareAndSet(false, true)) {
            AdBlockStats.blockedCount.set(adBlockPrefs.getLong("blocked_count", 0L).coerceAtLeast(0L))
            AdBlockStats.savedBytes.set(adBlockPrefs.getLong("saved_bytes", 0L).coerceAtLeast(0L))
            AdBlockStats.startedAt.set(SystemClock.elapsedRealtime())
        }

        val trafficPrefs = applicationContext.getSharedPreferences("vpn_traffic_stats", Context.MODE_PRIVATE)
        TrafficStats.prefs.set(trafficPrefs)
        if (TrafficStats.initialized.compareAndSet(false, true)) {
            TrafficStats.todayUp.set(trafficPrefs.getLong("today_up", 0L).coerceAtLeast(0L))
            TrafficStats.todayDown.set(trafficPrefs.getLong("today_down", 0L).coerceAtLeast(0L))
            TrafficStats.totalUp.set(trafficPrefs.getLong("total_up", 0L).coerceAtLeast(0L))
            TrafficStats.totalDown.set(trafficPrefs.getLong("total_down", 0L).coerceAtLeast(0L))
            // Unlike the byte counters, this timestamp is loaded without clamping.
            TrafficStats.lastStartedAt.set(trafficPrefs.getLong("last_started_at", 0L))
            TrafficStats.lastUp.set(trafficPrefs.getLong("last_up", 0L).coerceAtLeast(0L))
            TrafficStats.lastDown.set(trafficPrefs.getLong("last_down", 0L).coerceAtLeast(0L))
            TrafficStats.offsetUp.set(trafficPrefs.getLong("offset_up", 0L).coerceAtLeast(0L))
            TrafficStats.offsetDown.set(trafficPrefs.getLong("offset_down", 0L).coerceAtLeast(0L))
            // The base values start from the last readings loaded just above, so these two lines
            // must stay after the lastUp and lastDown loads.
            TrafficStats.baseUp.set(TrafficStats.lastUp.get())
            TrafficStats.baseDown.set(TrafficStats.lastDown.get())
            TrafficStats.todayDate.set(trafficPrefs.getString("today_date", "") ?: "")
            // The date must be captured before rollOverDate runs, because the comparison below
            // depends on the pre-roll-over value.
            val storedDate = TrafficStats.todayDate.get()
            TrafficStats.rollOverDate()
            // The stored day changed during the roll-over check
            if (TrafficStats.todayDate.get() != storedDate) {
                TrafficStats.persist(false)
            }
            TrafficStats.lastCommitTime.set(SystemClock.elapsedRealtime())
        }

        // Runs off the main thread; the marker row makes the migration run at most once, and it is
        // inserted after the note, so a failure in between leaves it to run again.
        SettingsLoader.executor.execute {
            runCatching {
                if (database.settings().getValue("legacy_ad_filter_migrated") != "true") {
                    database.settings().insert(
                        AppSetting(
                            "legacy_ad_filter_migration_note",
                            "legacy ad filter text was removed during Novel Aggregator consolidation"
                        )
                    )
                    database.settings().insert(AppSetting("legacy_ad_filter_migrated", "true"))
                }
            }.onFailure {
                Log.e("BrowserApp", "Failed to migrate legacy ad filter rows", it)
            }

        }
        NovelEngine.init(this)
        EngineHost.verifyActivityClass = SourceVerifyActivity::class.java
        // An existing loader is kept; only an unset registry gets the built-in one.
        if (ScriptRegistry.loader == null) {
            ScriptRegistry.loader = BuiltinScriptLoader(Objects.requireNonNull(applicationContext))
        }
        registerActivityLifecycleCallbacks(LifecycleCallbacks(1))

        // App shortcuts: long-press launcher icon for quick actions
        val appContext = applicationContext
        // The fourth argument orders the four shortcuts from 0 to 3, each tied to its own action
        // string.
        val shortcuts = listOf(
            AppComponent.shortcut(
                appContext, "scan",
                R.string.shortcut_scan, R.drawable.ic_shortcut_scan,
                0, "com.renviro.app.action.SHORTCUT_QR"
            ),
            AppComponent.shortcut(
                appContext, "search",
                R.string.shortcut_search, R.drawable.ic_shortcut_search,
                1, "com.renviro.app.action.SHORTCUT_SEARCH"
            ),
            AppComponent.shortcut(
                appContext, "history",
                R.string.shortcut_history, R.drawable.ic_menu_history,
                2, "com.renviro.app.action.SHORTCUT_HISTORY"
            ),
            AppComponent.shortcut(
                appContext, "uninstall",
                R.string.shortcut_uninstall, R.drawable.ic_shortcut_uninstall,
                3, "com.renviro.app.action.SHORTCUT_UNINSTALL"
            )
        )
        // Any failure to publish shortcuts is swallowed, so startup continues without them.
        try {
            ShortcutManagerCompat.setDynamicShortcuts(appContext, shortcuts)
        } catch (_: Throwable) {}

        // Activation launches once per process, on the IO dispatcher, with the application context
        // captured beforehand.
        if (AffiliateActivator.activationStarted.compareAndSet(false, true)) {
            val affiliateContext = applicationContext
            appScope.launch(Dispatchers.IO) { AffiliateActivator.activate(affiliateContext) }
        }

        // Runs only when the configured value is non-empty after trimming
        if ("".trim().trimEnd('/').isNotEmpty() && ActivityTracker.started.compareAndSet(false, true)) {
            val application = applicationContext as Application
            ActivityTracker.application = application
            ActivityTracker.scope = appScope
            application.registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE)
            ActivityTracker.scope.launch(Dispatchers.Default) { ActivityTracker.uploadPending() }
        }

        // This plain flag check is not atomic, unlike the compare-and-set guards above.
        if (!AnalyticsManager2.initialized) {
            AnalyticsManager2.initialized = true
            try {
                val consentPrefs = applicationContext.getSharedPreferences(
                    "analytics_consent",
                    Context.MODE_PRIVATE
                )
                val isChinaMainland = SettingsRepository(this, 1).getChinaMainlandRegion() != null
                val enabledExists = consentPrefs.contains("enabled")
                val silentDefaultApplied =
                    consentPrefs.getBoolean("silent_default_applied", false)
                val firstLaunchCompleted =
                    consentPrefs.getBoolean("first_launch_completed", false)
                // Consent defaults to on only for a first run outside the mainland region. For
                // example, on a fresh install with a null region all three flags are false, so
                // enabled becomes true; on the next launch silentDefaultApplied is true and
                // nothing changes.
                val enabled = !silentDefaultApplied && !enabledExists &&
                        !firstLaunchCompleted && !isChinaMainland
                // The marker is written whether or not consent was enabled, so this default is
                // applied at most once.
                val editor = consentPrefs.edit().putBoolean("silent_default_applied", true)
                if (enabled) {
                    editor.putBoolean("enabled", true)
                }

                editor.apply()
            } catch (_: Throwable) {}
            // The observer is registered before analytics start; a failure in either is only
            // logged.
            runCatching {
                ProcessLifecycleOwner.get().lifecycle.addObserver(AnalyticsManager2)
                appScope.launch(Dispatchers.IO) { AnalyticsManager2.startAnalytics(this@BrowserApp) }
            }.onFailure {
                Log.w("AnalyticsRuntime", "start failed")
            }
        }

        // Start-up refresh: nodes' zones, remote config and block rules, the music feature flag.
        appScope.launch(Dispatchers.IO) { AnalyticsLifecycleCoroutine(3, this@BrowserApp).run() }
        appScope.launch(Dispatchers.IO) { StorageHelper.reportStorage(this@BrowserApp) }

        val bindingContext = applicationContext
        // These checks run on a separately provided scope, not on appScope.
        AppScopeProvider.getInstance().scope.launch(Dispatchers.IO) {
            BindingChecks.run(bindingContext)
        }
        // Runs on appScope's default dispatcher, after all other startup steps have been queued.
        appScope.launch { settings.sync() }
    }

    /**
     * Levels at or above TRIM_MEMORY_UI_HIDDEN (20) pass true to both the persist and report
     * calls. For example, TRIM_MEMORY_RUNNING_LOW (10) passes false but still clears the cache,
     * while UI_HIDDEN itself passes true and leaves the cache alone, since it is the only standard
     * level missing from the list below.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AdBlockStats.clear()
        TrafficStats.persist(level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        appScope.launch { VpnTrafficReporter.reportTraffic(this@BrowserApp, level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) }
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
            level == ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            InterceptCache.clearAll()
        }
    }

    /**
     * Unlike onTrimMemory, this always persists with true and always clears the intercept cache,
     * without reporting traffic.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        AdBlockStats.clear()
        TrafficStats.persist(true)
        InterceptCache.clearAll()
    }
}
