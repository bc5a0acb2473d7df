package unnamed

import android.webkit.WebView

/**
 * Set-up of a tab the age gate opened (its exit or ad page). Such a tab gets no IkunAgeGate bridge,
 * and its page may not open further windows by script.
 */
object AgeGateHelper {
    @JvmStatic
    fun install(webView: WebView) {
        webView.settings.javaScriptCanOpenWindowsAutomatically = false
        webView.settings.setSupportMultipleWindows(false)
    }
}
