/*
 * Suspends the producer coroutine until its channel closes or it is cancelled, then runs block in
 * either case.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

public suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    // Throws IllegalStateException unless called from the producer's own coroutine.
    check(coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose {
                cont.resume(Unit)
            }
        }
    } finally {
        block()
    }
}
