package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A screen's secure-DNS lookup: the lookup running, if any, its last result, and the activity it runs in. */
class SecureDnsController(@JvmField val host: Any?) {
    @JvmField var lookupJob: Job? = null
    @JvmField var result: BatchResult? = null
}

/** What a secure-DNS lookup asks for: whether the DoH servers are measured again even when cached. */
class DnsQuery(@JvmField val forceRefresh: Boolean)

/** Where the screen stands: a finished screen starts no lookup (CallbackDispatcher kind 27). */
class LookupState(@JvmField val finished: Boolean)

/**
 * The lookup job CallbackDispatcher kind 27 launches: kind 12 measures every DoH server through
 * DnsResolver.queryAll and keeps the result on the controller.
 */
class AsyncTaskBlock(
    private val controller: SecureDnsController,
    private val query: DnsQuery,
    private val state: LookupState,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        if (kind == 12 && !state.finished) {
            scope.launch { controller.result = DnsResolver.queryAll(query.forceRefresh) }
        }
        return Unit
    }
}
