package unnamed

/**
 * Variant 0 notifies [completionListener] once a flow has finished.
 * Variant 1 runs a task in the given [CloseableScope] unless that scope is closed.
 */
class ScopedJobRunner private constructor(
    private val variant: Int,
    private val completionListener: FlowCompletionListener?,
) : suspend (Any?, Any?) -> Any? {

    constructor(completionListener: FlowCompletionListener) : this(0, completionListener)

    constructor() : this(1, null)

    override suspend fun invoke(first: Any?, second: Any?): Any? =
        when (variant) {
            0 -> {
                // Only variant 0 reads completionListener. The no-argument constructor leaves it
                // null, so this would throw for that variant.
                completionListener!!.onComplete()
                Unit
            }
            else -> {
                val scope = first as CloseableScope
                // first must be a CloseableScope or the cast throws. A closed scope raises instead
                // of scheduling the task.
                if (!scope.closed.get()) {
                    ip6.a(scope.context, ScopeTask(scope, 1))
                } else {
                    error("This scope has already been closed.")
                }
            }
        }
}
