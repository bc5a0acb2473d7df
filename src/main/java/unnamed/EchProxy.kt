package unnamed

import android.content.Context
import android.util.Log
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature
import com.renviro.app.ech.EchDaemonService

/** Points the WebView's traffic at the ECH daemon's local proxy, where the WebView supports an override. */
object EchProxy {
    @JvmStatic
    fun apply(context: Context) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            Log.w("EchProxy", "WebView proxy override not supported")
            return
        }
        val config = ProxyConfig.Builder()
            .addProxyRule("127.0.0.1:${EchDaemonService.PROXY_PORT}")
            .addDirect()
            .build()
        HostListSync.enabled = true
        ProxyController.getInstance().setProxyOverride(config, context.mainExecutor) {
            Log.i("EchProxy", "proxy applied")
        }
    }

    /**
     * Direct connections while the ECH direct fallback runs (NetworkErrorBackoff), else the
     * daemon's proxy; [onApplied] runs once the WebView took the change.
     */
    @JvmStatic
    fun apply(context: Context, onApplied: Runnable?) {
        if (!NetworkErrorBackoff.isBackedOff()) {
            apply(context)
            onApplied?.run()
            return
        }
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) return
        ProxyController.getInstance().clearProxyOverride(context.mainExecutor) {
            Log.i("EchProxy", "proxy cleared: direct fallback")
            onApplied?.run()
        }
    }
}
