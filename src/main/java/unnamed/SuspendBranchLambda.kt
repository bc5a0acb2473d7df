/*
 * Runs one of three suspend branches picked by caseIndex: 0 refreshes, 1 waits on the menu
 * callback and then collects changes, and any other value loads groups.
 */
package unnamed

import kotlinx.coroutines.flow.buffer

class SuspendBranchLambda(
    private val owner: BranchOwner,
    private val caseIndex: Int
) {

    suspend fun run(): Any? {
        when (caseIndex) {
            0 -> {
                owner.refresh()
                return Unit
            }
            1 -> {
                (owner.menu.callback as MenuCallback).await()
                // A capacity of -1 is Channel.CONFLATED, so a slow FlowEmitter sees only the
                // newest change.
                owner.repository().observeChanges().buffer(-1).collect(FlowEmitter(owner, 1))
                return Unit
            }
            else -> {
                val holder = owner.holder
                // An error state is returned as it is, without loading again.
                if (holder.state is ErrorState) {
                    return holder.state
                }
                try {
                    owner.prepare()
                } catch (e: Throwable) {
                    // A failure in prepare is returned as a FailureResult rather than thrown.
                    return FailureResult(e, -1)
                }
                return owner.loadGroups(false)
            }
        }
    }
}
