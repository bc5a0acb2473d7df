package com.renviro.app.web

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.JavascriptInterface
import unnamed.RemoteConfigCache

/**
 * The "IkunAgeGate" page bridge of a tab ([tabId]): an age-gated site's page asks through it for
 * its exit or ad URL to be opened in a background tab ([openInBackground], on the main thread).
 * Only http(s) URLs are taken, and at most one per configured interval
 * (RemoteConfigCache.adIntervalSec, 60 s until the config is read).
 */
class AgeGateJsBridge(
    @JvmField val tabId: String,
    private val openInBackground: (String) -> Unit,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var lastOpenedAt = 0L

    @JavascriptInterface
    fun openBackground(url: String?): Boolean {
        val target = url?.trim().orEmpty()
        if (!target.startsWith("http://", ignoreCase = true) && !target.startsWith("https://", ignoreCase = true)) return false
        val intervalMs = (RemoteConfigCache.adIntervalSec ?: 60) * 1000L
        val now = SystemClock.elapsedRealtime()
        synchronized(this) {
            if (lastOpenedAt != 0L && now - lastOpenedAt < intervalMs) return false
            lastOpenedAt = now
        }
        mainHandler.post { openInBackground(target) }
        return true
    }
}
