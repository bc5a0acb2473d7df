/*
 * Turns a startup count into SharingCommand emissions: a positive count starts sharing, zero or
 * negative stops it.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

private suspend fun FlowCollector<SharingCommand>.emitLifecycleEvents(startup: Int) = if (startup > 0) {
          emit(SharingCommand.START)
        } else {
            delay(0L)
            emit(SharingCommand.STOP)
            // Keeps the replay cache until this collector is cancelled
            delay(Long.MAX_VALUE)
            // Reached only if the delay above returns.
            emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        }
