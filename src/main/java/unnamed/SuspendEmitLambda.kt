package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * 对每个值执行 block，并把结果发射给下游收集器
 */
class SuspendEmitLambda(
    private val block: suspend (Any?) -> Any?
) {

    /**
     * Lambda 调用
     */
    suspend fun FlowCollector<Any?>.invoke(value: Any?) =
        emit(block(value))
}
