@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "ClassName")

package unnamed

// The coroutine and Kotlin runtime under the short names NovelSuspendTask calls them by: each
// name forwards to the real kotlin / kotlinx.coroutines / DataStore call.

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
