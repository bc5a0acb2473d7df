package unnamed

import android.util.Log
import kotlinx.coroutines.CancellationException

/** Completion handler of a tracked job: a job that ended with a failure other than cancellation is logged. */
class CompletionListener : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null && cause !is CancellationException) Log.w("MainActivity", "tracked job failed", cause)
    }
}
