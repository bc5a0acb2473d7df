/*
 * Exposes one Flow whose collect reads source differently by kind. Kinds 0 and 2 collect an
 * upstream flow through ForwardingCollector, with 0 and 1 as its second argument. Kind 1 emits
 * array elements in order, kind 3 runs a suspend block through flow(), and any other kind combines
 * an array of TerminalState flows. Each kind must be paired with its matching source type, or
 * collect fails with ClassCastException.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow

class MultiFlowCollector(
    val source: Any,
    val kind: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> (source as Flow<Any?>).collect(ForwardingCollector(collector, 0))
            // The elements are emitted in array order; an empty array completes without emitting
            // anything.
            1 -> (source as Array<Any?>).forEach { value -> collector.emit(value) }
            2 -> (source as Flow<Any?>).collect(ForwardingCollector(collector, 1))
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val block = source as suspend FlowCollector<Any?>.() -> Unit
                flow(block).collect(collector)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val flows = source as Array<Flow<TerminalState>>
                // Emits the first value that is not NONE, or NONE when all of them are.
                combine(flows.toList()) { values ->
                    values.firstOrNull { it != FlowTerminals.NONE } ?: FlowTerminals.NONE
                }.collect(collector)
            }
        }
    }
}
