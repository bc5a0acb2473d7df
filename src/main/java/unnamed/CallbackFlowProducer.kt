/*
 * Runs the producer block through the parent channel-flow builder, then fails collection if the
 * block returned without closing the channel for sending. Copies made with new context, capacity
 * or overflow settings keep the same block and the same check.
 */
package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.CoroutineContext

class CallbackFlowProducer<T>(
    val continuation: suspend (ProducerScope<T>) -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlowBuilder<T>(continuation, context, capacity, onBufferOverflow) {

    override suspend fun collectTo(scope: ProducerScope<T>) {
        // The block finishes first, so a block that suspends until the channel closes passes the
        // check below.
        super.collectTo(scope)
        if (!scope.channel.isClosedForSend) {
            throw IllegalStateException("'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\nOtherwise, a callback/listener may leak in case of external cancellation.\nSee callbackFlow API documentation for the details.")
        }
    }

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> {
        // Building this subclass rather than the parent keeps the close check on every derived
        // copy.
        return CallbackFlowProducer(continuation, context, capacity, onBufferOverflow)
    }
}
