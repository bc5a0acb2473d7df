/*
 * Runs one startup or lifecycle step chosen by an integer mode. Mode 0 starts an analytics
 * session, 1 flushes it, and 2 starts analytics only when a stored consent flag is set. Any other
 * value refreshes click zones and remote config, installs block rules, initializes Firebase and
 * syncs a music feature flag. Modes 0 to 2 only log their failures, but in the last branch only
 * the Firebase step is guarded, so other exceptions reach the caller.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.renviro.app.BrowserApp

internal class AnalyticsLifecycleCoroutine(
    private val mode: Int,
    private val app: BrowserApp,
){
    suspend fun run() {
        when(mode){
            0 -> runCatching { AnalyticsManager2.startSession(app) }
                .onFailure { Log.w("AnalyticsRuntime", "foreground failed") }

            1 -> runCatching { AnalyticsManager2.flushSession(app) }
                .onFailure { Log.w("AnalyticsRuntime", "background failed") }

            2 -> runCatching {
                val prefs = app.applicationContext.getSharedPreferences("analytics_consent", Context.MODE_PRIVATE)
                // A missing key reads as false, so analytics stays off until consent is stored.
                val enabled = prefs.getBoolean("enabled", false)
                if (enabled) {
                    AnalyticsManager2.startAnalytics(app)
                }
            }.onFailure { Log.w("AnalyticsRuntime", "consent init failed") }
            else -> {
                ClickSources.refreshZones(app)
                ClickSources.applyZones(app)
                RemoteConfigCache.INSTANCE.refreshIfStale(app, false)
                // Cached rules are loaded once and kept for later calls
                var blockRules = RemoteConfigCache.blockRules
                // If the loader returns null, the cache stays empty and null is passed to
                // setUserRules, so the next run tries loading again.
                if (blockRules == null) {
                    blockRules = RemoteConfigCache.loadBlockRules(app.applicationContext)
                    if (blockRules != null) {
                        RemoteConfigCache.blockRules = blockRules
                    }
                }
                AdBlockRules.setUserRules(blockRules)
                runCatching { FirebaseApp.initializeApp(app) }
                RemoteIppClient().syncMusicFeatureFlag(app)
            }
        }
    }
}
