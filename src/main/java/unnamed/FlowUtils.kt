/*
 * Collects the flow through a FlowEmitter bound to the given list, then returns that same list.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

suspend fun collectToList(flow: Flow<Any?>, list: ArrayList<Any?>): ArrayList<Any?> {
    flow.collect(FlowEmitter(list, 2))
    return list
}
