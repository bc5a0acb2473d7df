@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "ClassName")

package unnamed

// The coroutine and Kotlin runtime under the short names NovelSuspendTask calls them by: each
// name forwards to the real kotlin / kotlinx.coroutines / DataStore call.

import androidx.datastore.core.DataStore
import androidx.work.await
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** android.app.Dialog (the dialog a sheet stands in). */
typealias yd = android.app.Dialog

/** kotlinx.coroutines.CoroutineScope. */
typealias mn0 = CoroutineScope

/** kotlin.jvm.internal.Ref.ObjectRef; X is its element. */
typealias fp3 = Ref.ObjectRef<Any?>

var Ref.ObjectRef<Any?>.X: Any?
    get() = element
    set(value) {
        element = value
    }

/** A failed Result's value (kotlin.Result.Failure). */
internal typealias lt3 = Result.Failure

/** androidx.datastore DataStore<Preferences>. */
typealias cr0 = DataStore<Preferences>

/** kotlin.ResultKt.throwOnFailure. */
object ne7 {
    fun b(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}

/** The check failures kotlin throws (IllegalStateException). */
object g {
    fun n(message: String): Nothing = throw IllegalStateException(message)
}

/** kotlin.Result's exceptionOrNull for a raw result value. */
object pt3 {
    fun a(result: Any?): Throwable? = (result as? Result.Failure)?.exception
}

/** kotlinx.coroutines builders: async (a), launch (c) and withContext (d). */
object tw5 {
    fun a(scope: CoroutineScope, context: CoroutineContext?, block: Any, flags: Int): Deferred<Any?> =
        scope.async(context ?: kotlin.coroutines.EmptyCoroutineContext, CoroutineStart.DEFAULT, block as suspend CoroutineScope.() -> Any?)

    @JvmStatic
    fun c(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, flags: Int): Job =
        scope.launch(context ?: kotlin.coroutines.EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block as suspend CoroutineScope.() -> Unit)

    fun d(context: CoroutineContext, block: Any, continuation: Continuation<*>): Any? =
        suspend { withContext(context, block as suspend CoroutineScope.() -> Any?) }
            .startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** kotlinx.coroutines.Dispatchers.IO. */
object mu0 {
    @JvmField val Z: CoroutineDispatcher = Dispatchers.IO
}

/** kotlinx.coroutines.Dispatchers.Default. */
object i43 {
    @JvmField val Y: CoroutineDispatcher = Dispatchers.Default
}

/** kotlinx.coroutines.Dispatchers.Main; i0 is its immediate form. */
object ki2 {
    val a: MainCoroutineDispatcher get() = Dispatchers.Main
}

val MainCoroutineDispatcher.i0: MainCoroutineDispatcher get() = immediate

/** kotlinx.coroutines.delay. */
object uj6 {
    fun a(timeMillis: Long, continuation: Continuation<*>): Any? =
        suspend { delay(timeMillis) }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** kotlinx.coroutines.isActive. */
object mh6 {
    fun e(scope: CoroutineScope): Boolean = scope.isActive
}

/** kotlinx.coroutines.awaitAll. */
object iv5 {
    fun a(deferreds: Collection<Deferred<Any?>>, continuation: Continuation<*>): Any? =
        suspend { deferreds.awaitAll() }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** androidx.datastore.preferences edit. */
object ub7 {
    fun a(store: DataStore<Preferences>, transform: Any, continuation: Continuation<*>): Any? =
        suspend { store.edit(transform as suspend (MutablePreferences) -> Unit) }
            .startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** kotlin.collections.emptyList. */
object h71 {
    @JvmField val X: List<Any?> = emptyList()
}

/** kotlin.collections: flatten (m). */
object vf0 {
    fun m(lists: Iterable<*>): List<Any?> = (lists as Iterable<Iterable<Any?>>).flatten()
}

/** kotlin.collections: toList (W). */
object tf0 {
    fun W(items: Iterable<*>): List<Any?> = items.toList()
}

/** kotlin.collections: lastIndex (e). */
object uf0 {
    fun e(list: List<*>): Int = list.lastIndex
}

/** kotlin.ranges: coerceIn (d). */
object xc7 {
    fun d(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}

/** kotlin.text: contains (s). */
object fc4 {
    fun s(text: CharSequence?, other: CharSequence, ignoreCase: Boolean): Boolean = text != null && text.contains(other, ignoreCase)
}

/** kotlin.text: equals (n). */
object nc4 {
    fun n(text: String?, other: String?, ignoreCase: Boolean): Boolean = text.equals(other, ignoreCase)
}

/** kotlinx.coroutines.CompletableDeferred: T completes it with a value, k0 with a failure. */
typealias lh0 = CompletableDeferred<Any?>

fun CompletableDeferred<Any?>.T(value: Any?): Boolean = complete(value)

fun CompletableDeferred<Any?>.k0(exception: Throwable): Boolean = completeExceptionally(exception)

/** kotlinx.coroutines.flow.Flow. */
typealias ci1 = kotlinx.coroutines.flow.Flow<Any?>

/** kotlinx.coroutines.flow combine over an array of flows (the latest value of each, as a list). */
class mr0(flows: Array<kotlinx.coroutines.flow.Flow<Any?>>, kind: Int) :
    kotlinx.coroutines.flow.Flow<Any?> by kotlinx.coroutines.flow.combine(flows.asIterable(), { it.toList() })

/** kotlinx.coroutines.flow: distinctUntilChanged (a). */
object go2 {
    fun a(flow: kotlinx.coroutines.flow.Flow<Any?>): kotlinx.coroutines.flow.Flow<Any?> = flow.distinctUntilChanged()
}

/** androidx.work WorkSpec's constraints. */
val androidx.work.impl.model.WorkSpec.j: androidx.work.Constraints get() = constraints

/** kotlinx.coroutines.sync.Mutex: b locks it (suspending), k unlocks it. */
typealias d13 = kotlinx.coroutines.sync.Mutex

fun kotlinx.coroutines.sync.Mutex.b(continuation: Continuation<*>): Any? =
    suspend { lock(null) }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)

fun kotlinx.coroutines.sync.Mutex.k(owner: Any?) = unlock(owner)

/** androidx.work: the worker (b starts it), its foreground updater, the serial executor. */
typealias ae2 = androidx.work.ListenableWorker
typealias t95 = androidx.work.ForegroundUpdater
typealias v42 = androidx.work.impl.utils.SerialExecutor

fun androidx.work.ListenableWorker.b(): com.google.common.util.concurrent.ListenableFuture<androidx.work.ListenableWorker.Result> = startWork()

/** WorkSpec's expedited flag (q) and worker class name (c); a task executor's background executor (i0). */
val androidx.work.impl.model.WorkSpec.q: Boolean get() = expedited
val androidx.work.impl.model.WorkSpec.c: String get() = workerClassName
val androidx.work.impl.utils.taskexecutor.TaskExecutor.i0: androidx.work.impl.utils.SerialExecutor get() = backgroundExecutor

/** kotlinx.coroutines: an Executor as a dispatcher (a). */
object no6 {
    fun a(executor: java.util.concurrent.Executor): CoroutineDispatcher = executor.asCoroutineDispatcher()
}

/** WorkManager's foreground step for expedited work before API 31: the worker's foreground info goes to the updater. */
fun j9(
    worker: androidx.work.ListenableWorker,
    spec: androidx.work.impl.model.WorkSpec,
    updater: androidx.work.ForegroundUpdater,
    context: android.content.Context,
    completion: Continuation<Any?>?,
): suspend CoroutineScope.() -> Any? = {
    val info = worker.foregroundInfoAsync.await()
    updater.setForegroundAsync(context, worker.id, info).await()
}

/** androidx.work Logger: f gets it, c logs at debug level. */
object xf2 {
    fun f(): androidx.work.Logger = androidx.work.Logger.get()
}

fun androidx.work.Logger.c(tag: String, message: String) = debug(tag, message)

/** WorkerWrapper's log tag (a) and its wait for the worker's future (a(future, worker, continuation)). */
object ua5 {
    const val a = "WorkerWrapper"

    fun a(future: com.google.common.util.concurrent.ListenableFuture<*>, worker: androidx.work.ListenableWorker, continuation: Continuation<*>): Any? =
        suspend { future.await() }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** kotlin.jvm.internal.Ref.BooleanRef; X is its element. */
typealias cp3 = Ref.BooleanRef

var Ref.BooleanRef.X: Boolean
    get() = element
    set(value) {
        element = value
    }

/** kotlin's Unit for a value that is dropped (a). */
object fw5 {
    fun a(value: Any?) = Unit
}

/** androidx.concurrent.futures await for a ListenableFuture (a). */
object r27 {
    fun a(future: com.google.common.util.concurrent.ListenableFuture<*>, continuation: Continuation<*>): Any? =
        suspend { future.await() }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** The block task 10 runs on the main thread with the scope it was started in. */
fun lf1(target: db2, scope: CoroutineScope, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?): suspend CoroutineScope.() -> Any? =
    { (block as suspend CoroutineScope.() -> Any?).invoke(scope) }

/** kotlin.collections.ArrayDeque. */
typealias pg = kotlin.collections.ArrayDeque<Any?>

/** kotlinx.coroutines channels and jobs; o is the select clause (onReceive, onJoin). */
typealias xw = kotlinx.coroutines.channels.Channel<Any?>
typealias ww0 = Job

fun kotlinx.coroutines.channels.ReceiveChannel<Any?>.o(): kotlinx.coroutines.selects.SelectClause1<Any?> = onReceive

fun Job.o(): kotlinx.coroutines.selects.SelectClause0 = onJoin

/** kotlinx.coroutines.selects: a select (g adds a clause, d waits for the first that fires). */
class a04(context: CoroutineContext) {
    internal val select = kotlinx.coroutines.selects.SelectImplementation<Any?>(context)

    fun g(clause: Any, block: Any) {
        with(select) {
            when (clause) {
                is kotlinx.coroutines.selects.SelectClause1<*> ->
                    (clause as kotlinx.coroutines.selects.SelectClause1<Any?>).invoke(block as suspend (Any?) -> Any?)
                else -> (clause as kotlinx.coroutines.selects.SelectClause0).invoke(block as suspend () -> Any?)
            }
        }
    }

    companion object {
        fun d(builder: a04, continuation: Continuation<*>): Any? =
            suspend { builder.select.doSelect() }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
    }
}

/** The processing loop's select branches: an element arrived (n6: pending, then pruned) and the running job ended (iu). */
fun n6(queue: zd, completion: Continuation<Any?>?, kind: Int): suspend (Any?) -> Any? = { element ->
    queue.j0.addLast(element)
    queue.prune.invoke(queue.j0)
}

fun iu(current: Ref.ObjectRef<Any?>, completion: Continuation<Any?>?, kind: Int): suspend () -> Any? = {
    current.element = null
    Unit
}
