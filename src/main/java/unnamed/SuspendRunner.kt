/*
 * Waits on its SuspendState, then returns it wrapped in SuspendResult.
 */
package unnamed

class SuspendRunner {
    val state = SuspendState()

    suspend fun runCoroutine(): SuspendResult {
        state.await()
        return SuspendResult(state)
    }
}
