package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * `FlowCollector` for two flow operators: `variant` 0 passes a value on only when it differs from the
 * last one, the other variant stores a downstream failure in [last] before rethrowing it.
 */
class DistinctUntilChangedCollector(
    private val variant: Int,
    private val downstream: FlowCollector<Any?>,
    private val last: fp3,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> {
                // A value passes when last.X still holds the g83.a marker or differs by equals, so
                // consecutive duplicates are dropped.
                if (last.X === g83.a || last.X != value) {
                    last.X = value
                    downstream.emit(value)
                }
            }
            else -> {
                try {
                    downstream.emit(value)
                } catch (t: Throwable) {
                    // last.X records the throwable before the rethrow, and the exception still
                    // reaches the caller.
                    last.X = t
                    throw t
                }
            }
        }
    }
}
