/*
 * Runs one of two repository actions on IoDispatcher, TrafficRewardClaimAction when n is 0 and
 * SuspendInit otherwise, and returns its result.
 */
package unnamed

import kotlinx.coroutines.withContext

class ResolveCoroutine(private val repository: TrafficRewardRepository, private val n: Int) {
    suspend fun run(): Any? =
        when (n) {
            0 -> withContext(IoDispatcher) {
                TrafficRewardClaimAction(repository, null).invoke()
            }

            else -> withContext(IoDispatcher) {
                SuspendInit(repository, null).invoke()
            }
        }
}
