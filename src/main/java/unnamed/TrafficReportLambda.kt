/*
 * Builds a TrafficReportLambda from the target, flags and callback inside withContext on the given
 * context, returning it.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

suspend fun trafficReportLambda(context: CoroutineContext, target: ReportTarget, enabled: Boolean, persistent: Boolean, callback: Function1<Continuation<Unit>?, Any?>) = withContext(context) {
    TrafficReportLambda(target, enabled, persistent, callback)
}
