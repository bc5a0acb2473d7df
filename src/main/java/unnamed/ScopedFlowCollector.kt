package unnamed

import kotlinx.coroutines.yield

class ScopedFlowCollector(
    val upstream: SuspendProducer,
    val index: Int
) : FlowCollector {
    override suspend fun emit(value: Any?) {
        // Each value is wrapped with this collector's index before being handed upstream.
        upstream.produce(IndexedValue(index, value))
        // Let other coroutines run before the next value is emitted
        yield()
    }
}
