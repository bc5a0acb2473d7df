/*
 * Terminal operators collect a flow only until the first element, or the first one passing a
 * predicate, and read what the collector left in a shared Ref. The collector stops collection
 * early by throwing AbortFlowException tagged with itself. Each catch swallows only its own abort
 * and rethrows others, such as one from an enclosing terminal, before checking cancellation. The
 * NULL sentinel lets first and firstMatching tell an empty flow from a null element.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow

suspend fun Flow<Any?>.first(): Any? {
    // NULL marks that no element has been collected yet
    val result = Ref.ObjectRef<Any?>()
    result.element = NULL
    val collector = FirstCollector(result, 0)
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        // only swallow the abort raised by this collector
        if (e.owner !== collector) {
            throw e
        }
        // Rethrows if the coroutine was cancelled during collection, so a swallowed abort cannot
        // hide a cancellation.
        coroutineContext.ensureActive()
    }
    val value = result.element
    if (value === NULL) {
        throw NoSuchElementException("Expected at least one element")
    }
    return value
}

suspend fun Flow<Any?>.firstMatching(predicate: suspend (Any?) -> Boolean): Any? {
    val result = Ref.ObjectRef<Any?>()
    result.element = NULL
    val collector = PredicateCollector(predicate, result, 3)
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        if (e.owner !== collector) {
            throw e
        }
        coroutineContext.ensureActive()
    }
    val value = result.element
    if (value === NULL) {
        throw NoSuchElementException("Expected at least one element matching the predicate")
    }
    return value
}

suspend fun Flow<Any?>.firstOrNull(): Any? {
    val result = Ref.ObjectRef<Any?>()
    // With no sentinel, an empty flow and a flow whose first element is null both return null.
    val collector = FirstCollector(result, 1)
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        if (e.owner !== collector) {
            throw e
        }
        coroutineContext.ensureActive()
    }
    return result.element
}
