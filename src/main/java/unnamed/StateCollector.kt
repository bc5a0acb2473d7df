/*
 * Runs one collection chosen by kind. 0 and 1 collect the incoming or outgoing chat flow. Any
 * other kind reads the sink and latest snapshot together under the owner's lock and collects only
 * when both are set.
 */
package unnamed

class StateCollector(
    private val owner: ChatSession,
    private val kind: Int
) {
    suspend fun run() {
        when (kind) {
            0 -> owner.flows.incoming.flow.collect(ChatCollector(owner, 0))
            1 -> owner.flows.outgoing.flow.collect(ChatCollector(owner, 1))
            else -> {
                val latest = ValueRef<Snapshot?>()
                var sink: Sink? = null
                synchronized(owner.lock) {
                    sink = owner.sink
                    latest.value = owner.latest
                }
                if (sink != null && latest.value != null) {
                    sink.flow.collect(ResultCollector(latest, owner, 1))
                }
            }
        }
    }
}
