package unnamed

import android.content.Context
import android.util.Log

/**
 * The process-wide handler of uncaught exceptions: logs the crash, then hands it on to the handler
 * that was installed before ([previous]), which ends the process as usual.
 */
class AppCrashHandler(
    private val context: Context,
    private val previous: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        runCatching { Log.e("AppCrash", "Uncaught exception in ${thread.name} of ${context.packageName}", throwable) }
        previous?.uncaughtException(thread, throwable)
    }
}
