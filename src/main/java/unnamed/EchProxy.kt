package unnamed

import android.content.Context
import android.util.Log

/**
 * The ECH route of the WebView's pages. BrowserWebViewClient hands a page's requests to the
 * daemon's local proxy (ConnectionFactory.proxyRequest) itself, while the daemon runs and no
 * direct fallback (NetworkErrorBackoff) is on, so these calls have nothing to point: they mark
 * the route as up for HostListSync.
 */
object EchProxy {
    @JvmStatic
    fun apply(context: Context) {
        HostListSync.enabled = true
        Log.i("EchProxy", "pages go through the ECH proxy while the daemon runs")
    }

    /** As [apply] unless the ECH direct fallback runs; [onApplied] runs at once. */
    @JvmStatic
    fun apply(context: Context, onApplied: Runnable?) {
        if (!NetworkErrorBackoff.isBackedOff()) apply(context)
        onApplied?.run()
    }
}
