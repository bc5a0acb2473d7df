/*
 * Hands an ActivityJob built from the activity and code 23 to mh6.c, directly or after switching
 * to Dispatchers.IO.
 */
package unnamed

import com.renviro.app.ui.NetworkOptimizeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Variant 1 moves to the IO dispatcher and runs variant 0 there.
 */
class NetworkOptimizeWorker(
    private val activity: NetworkOptimizeActivity,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Every variant except 0 takes the IO branch, and the nested worker uses variant 0, so it
        // nests once.
        when (variant) {
            0 -> mh6.c(ActivityJob(activity, 23))
            else -> withContext(Dispatchers.IO, NetworkOptimizeWorker(activity, 0))
        }
    }
}
