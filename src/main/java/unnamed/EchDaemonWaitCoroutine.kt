package unnamed

import com.renviro.app.ech.EchDaemonService
import kotlinx.coroutines.delay

/** Polls until the proxy port opens, the daemon stops, or the timeout elapses. */
suspend fun echDaemonWaitCoroutine(timeoutMillis: Long, service: EchDaemonService): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMillis
    // Checks every 100 ms. Stopping or a dead process ends the wait with false, and only an open
    // port returns true.
    while (System.currentTimeMillis() < deadline) {
        if (service.stopping) {
            return false
        }
        if (!ProxyRules.isAlive(EchDaemonService.daemonProcess)) {
            return false
        }
        if (EchDaemonService.isProxyPortOpen(300)) {
            return true
        }
        delay(100)
    }
    return false
}
