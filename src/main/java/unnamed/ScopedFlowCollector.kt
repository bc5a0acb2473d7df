package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class ScopedFlowCollector(
    val upstream: SendChannel<Any?>,
    val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Each value is wrapped with this collector's index before being handed upstream.
        upstream.send(IndexedValue(index, value))
        // Let other coroutines run before the next value is emitted
        yield()
    }
}
