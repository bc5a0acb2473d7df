package unnamed

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebViewClient of tab [tabId]: keeps the tab's URL, title and state in step with its page,
 * reports each change through [onTabUpdate], commits visited web pages through [onHistoryCommit],
 * and hands links with other schemes (tel:, intent:, market:, ...) to ExternalUrlHandler. The
 * page's subresources go through the ad blocker, and a finished page gets its cosmetic rules.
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

    /** A subresource that the ad-block rules block for the tab's page gets an empty answer (and is counted). */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (request.isForMainFrame) return null
        return AdBlockFilter.intercept(request.url.toString(), session.findTab(tabId)?.url)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        val tab = session.findTab(tabId) ?: return
        if (!url.isNullOrBlank()) tab.url = url
        tab.thumbnail = favicon
        onTabUpdate(tabId)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val tab = session.findTab(tabId) ?: return
        if (!url.isNullOrBlank()) tab.url = url
        val title = view.title
        if (!title.isNullOrBlank()) tab.title = title
        tab.loaded = true
        AdBlockFilter.cosmeticScript(url)?.let { view.evaluateJavascript(it, null) }
        onTabUpdate(tabId)
    }

    /** A new entry of the back list: only web pages go to history, and a reload adds none. */
    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        if (isReload || url == null || !ExternalUrlHandler.isHttpUrl(url)) return
        onHistoryCommit(url, view.title)
    }
}
