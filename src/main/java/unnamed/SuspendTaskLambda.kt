/*
 * Implements two suspend lambdas in one class, with kind choosing the body. create builds a fresh
 * instance for a completion, invoke creates one and starts it with a Unit result, and
 * invokeSuspend advances through the states held in label. Kind 0 awaits the ResultSignal that
 * ProbeService's services return for param and yields its value. Kind 1 runs a ProbeTask for param
 * in the context of the NovelReaderViewModel's chapterCache and yields Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope

/** Two suspend bodies sharing one class; [kind] selects which one runs. */
class SuspendTaskLambda : SuspendLambda, Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * 0 means not yet started and 1 means resumed after the single suspension point. Any other
     * value makes invokeSuspend throw.
     */
    var label: Int = 0
    val receiver: Any
    val param: Int
    val kind: Int

    /**
     * The argument order alone decides kind: service first gives 0, index first gives 1.
     */
    constructor(service: ProbeService, completion: Continuation<Any?>?, index: Int) : super(2, completion) {
        kind = 0
        this.receiver = service
        this.param = index
    }
    constructor(index: Int, completion: Continuation<Any?>?, viewModel: NovelReaderViewModel) : super(2, completion) {
        kind = 1
        this.receiver = viewModel
        this.param = index
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            // Copies receiver and param but not label, so each created instance starts in state 0.
            0 -> SuspendTaskLambda(receiver as ProbeService, completion as Continuation<Any?>?, param)
            else -> SuspendTaskLambda(param, completion as Continuation<Any?>?, receiver as NovelReaderViewModel)
        }
    }

    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        return when (kind) {
            0 -> (create(scope, completion) as SuspendTaskLambda).invokeSuspend(
                Result.success(Unit)
            )
            else -> (create(scope, completion) as SuspendTaskLambda).invokeSuspend(
                Result.success(Unit)
            )
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        return when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val awaitable = (receiver as ProbeService).services().awaitable(param)
                        // Set before the call so a later resume enters branch 1. If await returns
                        // a value without suspending, that value is returned directly as the
                        // result.
                        label = 1
                        (awaitable as ResultSignal).await(this)
                    }
                    1 -> {
                        result.throwOnFailure()
                        // The value the signal resumed with becomes the lambda's result.
                        result.getOrNull()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        val d = (receiver as NovelReaderViewModel).chapterCache
                        label = 1
                        val outcome = ContextRunner.withContext(
                            d.context,
                            ProbeTask(param, null, 1),
                            this
                        )
                        // When withContext completes without suspending, execution falls through
                        // and the lambda returns Unit at once.
                        if (outcome === suspended) return suspended
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
        }
    }
}
