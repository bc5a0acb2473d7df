package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

/**
 * The start-up binding report: which network the process is bound to (none unless a part bound
 * it), and whether the active network is a VPN.
 */
object BindingChecks {
    /** A view binding or repository used before it was set (kotlin's lateinit failure). */
    @JvmStatic
    fun throwUninitialized(name: String): Nothing = throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")

    fun run(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val bound = cm.boundNetworkForProcess
        val active = cm.activeNetwork
        val vpn = active?.let { cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) } ?: false
        Log.i("BindingChecks", "bound network: ${bound ?: "none"}, active network: ${active ?: "none"}, vpn: $vpn")
    }
}
