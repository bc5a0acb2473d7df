package unnamed

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Start-up bookkeeping run first in BrowserApp.onCreate: when the process started, recorded once. */
object StartupHooks {
    private val installed = AtomicBoolean(false)

    @JvmField
    val processStartedAt = AtomicLong(0L)

    fun install() {
        if (installed.compareAndSet(false, true)) {
            processStartedAt.set(SystemClock.elapsedRealtime())
        }
    }
}
