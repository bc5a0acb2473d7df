/*
 * Merges several flows into one stream of snapshots. Each source is collected in its own child
 * coroutine, which sends its values tagged with its index into a shared channel. The calling
 * coroutine drains that channel in rounds and keeps the latest value per source. Once every source
 * has sent at least once, each round copies those values into a new array and runs transform on
 * the collector. The channel closes when the last source finishes, and that ends the loop.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 合并多个 Flow：每个源都至少发出过一次值后，每轮收到更新即以各源最新值调用 transform。
 */
internal class FlowCombiner<T, R>(
    private val flows: Array<out Flow<T>>,
    private val arrayFactory: () -> Array<T?>,
    private val transform: suspend FlowCollector<R>.(Array<T>) -> Unit
) {

    @Suppress("UNCHECKED_CAST")
    suspend fun collectInto(collector: FlowCollector<R>) {
        // With no sources, it returns at once and transform is never called.
        if (flows.isEmpty()) return

        coroutineScope {
            val latestValues = arrayOfNulls<Any?>(flows.size)
            // Every slot starts as this marker object, and an identity check against it detects a
            // source's first value.
            latestValues.fill(LazyDataPool.QuicConnector)
            val dataChannel = Channel<IndexedValue<Any?>>(flows.size)
            // Counts sources still running; the finally below decrements it on completion, failure
            // or cancellation alike.
            val activeCount = AtomicInteger(flows.size)

            // 每个源在独立协程中收集，带上自身下标送入通道
            flows.forEachIndexed { index, flow ->
                launch {
                    try {
                        flow.collect { value ->
                            dataChannel.send(IndexedValue(index, value))
                        }
                    } finally {
                        // 最后一个源结束时关闭通道
                        if (activeCount.decrementAndGet() == 0) {
                            dataChannel.close()
                        }
                    }
                }
            }

            // Holds the round in which each source last delivered; rounds are numbered by a byte
            // counter that wraps around.
            val lastStamp = ByteArray(flows.size)
            var remaining = flows.size
            var stamp: Byte = 0
            while (true) {
                ++stamp
                // A null result means the channel is closed and drained, so the combine loop ends.
                var followData = dataChannel.receiveCatching().getOrNull() ?: break
                // 本轮内批量取出已就绪的值，同一源再次出现时结束本轮
                while (true) {
                    val origin = followData.index
                    val previous = latestValues[origin]
                    latestValues[origin] = followData.value
                    // The count drops only on a source's first value, so with three sources
                    // transform starts after each has sent once.
                    if (previous === LazyDataPool.QuicConnector) {
                        remaining--
                    }
                    // Queued values A0, B0, A1 give a round that stores A0 and B0, then A1
                    // overwrites A0 and ends the round; transform sees A1 and B0.
                    if (lastStamp[origin] == stamp) break
                    lastStamp[origin] = stamp
                    // A non-suspending read; an empty channel ends the round without waiting.
                    followData = dataChannel.tryReceive().getOrNull() ?: break
                }

                if (remaining == 0) {
                    // A fresh array per call, so transform never shares storage with latestValues.
                    val result = arrayFactory()
                    (latestValues as Array<T?>).copyInto(result)
                    collector.transform(result as Array<T>)
                }
            }
        }
    }
}
