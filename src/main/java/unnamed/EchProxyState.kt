package unnamed

import com.renviro.app.ech.EchDaemonService
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI

/**
 * What EchProxySelector routes by: the app's own Firebase/Google connections go through the ECH
 * daemon's local proxy ([directProxies]), everything else through the selector that was the
 * default before [install] ([defaultSelector]), or directly ([fallbackProxies]).
 */
object EchProxyState {
    private val echHosts = listOf("googleapis.com", "firebaseio.com", "firebaseapp.com", "app-measurement.com", "google.com", "gstatic.com")

    @JvmField
    val directProxies: List<Proxy> = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", EchDaemonService.PROXY_PORT)))

    @JvmField
    val fallbackProxies: List<Proxy> = listOf(Proxy.NO_PROXY)

    @JvmField
    @Volatile
    var defaultSelector: ProxySelector? = null

    @JvmStatic
    fun matches(uri: URI?): Boolean {
        val host = uri?.host?.lowercase()?.trimEnd('.') ?: return false
        return echHosts.any { host == it || host.endsWith(".$it") }
    }

    /** Makes EchProxySelector the JVM's selector (once the daemon's port is open), keeping the old one. */
    @JvmStatic
    @Synchronized
    fun install() {
        val current = ProxySelector.getDefault()
        if (current is EchProxySelector) return
        defaultSelector = current
        ProxySelector.setDefault(EchProxySelector())
    }

    /** Puts the selector that was the default before [install] back. */
    @JvmStatic
    @Synchronized
    fun uninstall() {
        if (ProxySelector.getDefault() is EchProxySelector) ProxySelector.setDefault(defaultSelector)
    }
}
