/*
 * Runs a request's queued actions against a freshly loaded collector value, then reports the final
 * value, its hash (0 for null) and the collector's count.
 */
package unnamed

import kotlinx.coroutines.Job

internal class RequestInterceptorRunner(
    private val collector: CollectorSource,
    private val request: RequestHandler,
) : suspend () -> ResultHolder {

    override suspend fun invoke(): ResultHolder {
        val job: Job = Job()
        val state = CollectorState()
        val holder = ValueHolder()
        holder.value = collector.load(true).value

        val scope = CollectorScope(job, state, holder, collector)
        val actions = request.pendingActions
        if (actions != null) {
            for (action in actions) {
                action.invoke(scope)
            }
        }
        // Cleared after running so a later invoke won't replay these actions.
        request.pendingActions = null

        job.complete()
        // Waits for any children the actions launched on the job before the state is marked
        // completed.
        job.join()
        try {
            state.completed = true
        } finally {
            job.cancel(null)
        }

        val value = holder.value
        val hash = value?.hashCode() ?: 0
        return ResultHolder(value, hash, collector.counter().count())
    }
}
