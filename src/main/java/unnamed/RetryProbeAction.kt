/*
 * caseId picks the path. Case 0 runs owner.probe, wraps any thrown error in ProbeFailure and pairs
 * the result with refresh. Any other value submits a RetryJob to the executor and wraps the job in
 * ProbeOutcome.
 */
package unnamed

class RetryProbeAction(
    private val owner: RetryOwner,
    private val retries: Int,
    private val caseId: Int,
) {
    suspend operator fun invoke(refresh: Boolean): Any? =
        if (caseId == 0) {
            val result = runCatching { owner.probe(refresh) }.fold(
                onSuccess = { it },
                onFailure = {
                    ProbeFailure(it, if (refresh) owner.tracker().pause() else retries)
                },
            )
            Pair(result, refresh)
        } else {
            val job = (owner.executor.value as Function2Like).execute(RetryJob(3, null))
            // With refresh false and retries 2 the count is 2; with refresh true it is whatever
            // pause() returns.
            val dynamicCount = if (refresh) owner.tracker().pause() else retries
            ProbeOutcome(job, job?.hashCode() ?: 0, dynamicCount)
        }
}
