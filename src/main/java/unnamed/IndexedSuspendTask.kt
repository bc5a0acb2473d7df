@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.first

/**
 * Suspend blocks chosen by [index]. 15: a processing queue ([subject], stand-in zd) processes one
 * element ([argument]). 18: switches the secure-DNS server to the picked row (the
 * sheet's state in [subject], the DnsEntry in [argument]); true when the server in use changed.
 */
internal class IndexedSuspendTask(
    val index: Int,
    completion: Continuation<Any?>?,
    val subject: Any?,
    val argument: Any?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        IndexedSuspendTask(index, completion as Continuation<Any?>, subject, argument)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as IndexedSuspendTask).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                label = 1
                return suspend { run() }.startCoroutineUninterceptedOrReturn(this)
            }
            1 -> return result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    private suspend fun run(): Any? = when (index) {
        // 15: the processing queue (subject) processes one element (argument).
        15 -> (subject as zd).process.let { (it as suspend (Any?) -> Any?).invoke(argument) }
        18 -> {
            val host = subject as DnsProbeState
            val entry = argument as DnsEntry
            val settings = host.settings!!
            if (settings.settings.first().dohUrl.trim().equals(entry.url.trim(), ignoreCase = true)) {
                false
            } else {
                settings.update { it.copy(dohEnabled = true, dohUrl = entry.url) }
                // The ECH daemon restarts so that it resolves through the new server.
                ProxyRules.restart(host.activity as Context)
                true
            }
        }
        else -> throw IllegalArgumentException("no suspend block $index")
    }
}
