package unnamed

import android.content.Context
import android.content.Intent
import com.renviro.app.ech.EchDaemonService

/** Checks on the ECH daemon process and the restart request that saving a new DNS server sends. */
object ProxyRules {
    /** True while the daemon process has been started and has not exited. */
    @JvmStatic
    fun isAlive(process: Process?): Boolean = process != null && process.isAlive

    /** Asks EchDaemonService to stop the daemon and start it again with the saved settings. */
    @JvmStatic
    fun restart(context: Context) {
        context.startService(
            Intent(context, EchDaemonService::class.java).setAction(EchDaemonService.ACTION_RESTART_ECH)
        )
    }
}
