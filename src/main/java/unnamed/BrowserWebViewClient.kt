package unnamed

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renviro.app.MainActivity
import com.renviro.app.ech.EchDaemonService
import java.io.IOException

/**
 * The WebViewClient of tab [tabId]: keeps the tab's URL, title and state in step with its page,
 * reports each change through [onTabUpdate], commits visited web pages through [onHistoryCommit],
 * and hands links with other schemes (tel:, intent:, market:, ...) to ExternalUrlHandler. The
 * page's subresources go through the ad blocker, then (while the ECH daemon runs) its requests go
 * through the daemon's local proxy; a finished page gets its cosmetic rules and the remote
 * config's page scripts. Failed page loads count towards the ECH direct fallback, and a page of
 * another site in the current tab gets that site's settings.
 */
class BrowserWebViewClient(
    private val session: TabSession,
    private val tabId: String,
    private val onTabUpdate: (String) -> Unit,
    private val onHistoryCommit: (String, String?) -> Unit,
) : WebViewClient() {

    /** True when the URL was handed to another app (or dropped), so the WebView does not load it. */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        ExternalUrlHandler.open(view.context, request.url.toString(), view)

    /**
     * A subresource that the ad-block rules block for the tab's page gets an empty answer (and is
     * counted). Else an https GET or HEAD goes through the ECH daemon's proxy while the daemon runs,
     * outside the proxy's cool-down and the direct fallback; where the proxy fails, the WebView
     * connects directly.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (!request.isForMainFrame) {
            AdBlockFilter.intercept(request.url.toString(), session.findTab(tabId)?.url)?.let { return it }
        }
        val url = request.url
        if (!url.scheme.equals("https", ignoreCase = true) || (request.method != "GET" && request.method != "HEAD")) return null
        if (!ProxyRules.isAlive(EchDaemonService.daemonProcess) || NetworkErrorBackoff.isBackedOff() ||
            SystemClock.elapsedRealtime() < ConnectionFactory.echCooldownUntil
        ) return null
        return try {
            ConnectionFactory.proxyRequest(request, url, request.method, view.context)
        } catch (e: IOException) {
            Log.w("EchProxy", "direct connection for $url", e)
            null
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        val tab = session.findTab(tabId) ?: return
        val site = AnalyticsState.domainOf(tab.url)
        if (!url.isNullOrBlank()) tab.url = url
        tab.thumbnail = favicon
        onTabUpdate(tabId)
        // The per-site settings (JavaScript, images, desktop mode, text size) follow the tab's site.
        if (!url.isNullOrBlank() && AnalyticsState.domainOf(url) != site && session.currentTab().id == tabId) {
            (view.context as? MainActivity)?.refreshIfNeeded(false)
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val tab = session.findTab(tabId) ?: return
        if (!url.isNullOrBlank()) tab.url = url
        val title = view.title
        if (!title.isNullOrBlank()) tab.title = title
        tab.loaded = true
        AdBlockFilter.cosmeticScript(url)?.let { view.evaluateJavascript(it, null) }
        // The remote config's page scripts (page_inject_scripts) run in every web page.
        if (url != null && ExternalUrlHandler.isHttpUrl(url)) {
            val scripts = RemoteConfigCache.injectScripts
                ?: RemoteConfigCache.loadInjectScripts(view.context)?.also { RemoteConfigCache.injectScripts = it }
            scripts?.forEach { view.evaluateJavascript(it, null) }
        }
        onTabUpdate(tabId)
    }

    /** A page that failed to load counts towards the ECH direct fallback; enough of them start it. */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (!request.isForMainFrame) return
        if (NetworkErrorBackoff.recordFailure(error.errorCode, error.description?.toString(), request.url.toString())) {
            EchDirectFallback.activate(view.context, "page_errors")
        }
    }

    /** A new entry of the back list: only web pages go to history, and a reload adds none. */
    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        if (isReload || url == null || !ExternalUrlHandler.isHttpUrl(url)) return
        onHistoryCommit(url, view.title)
    }
}
