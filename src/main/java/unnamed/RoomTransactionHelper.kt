/*
 * Chooses coroutine contexts for database blocks run against a ProgressRegistry and dispatches
 * those blocks, branching on its invalidation tracking, transaction thread control and
 * useDoublePrecision checks. createTransactionContext merges the registry scope's context with the
 * context of any enclosing TransactionElement. withTransaction and performSuspending use that
 * merged context whenever they do not hand the work to performInTransaction or ConnectionRunner.
 * performBlocking serves blocking callers by running a TrafficReportLambda inside runBlocking,
 * using the context held in shadowAccess.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Coroutine context and transaction helpers for [ProgressRegistry].
 */
object RoomTransactionHelper {
    /** Picks the context for database work, joining the context of an enclosing transaction if there is one. */
    @JvmStatic
    suspend fun createTransactionContext(
        registry: ProgressRegistry,
        useTransactionContext: Boolean
    ): CoroutineContext {
        // A TransactionElement in the caller's context marks an enclosing transaction, and its
        // context is joined so that nested work stays on it.
        val transactionElement = coroutineContext[TransactionElement]
        val outerContext: CoroutineContext? = transactionElement?.transactionContext
        return if (registry.isInvalidationTracking()) {
            if (outerContext != null) {
                // With +, elements of outerContext replace elements of the scope's context that
                // have the same key, such as its dispatcher.
                registry.coroutineScope.coroutineContext + outerContext
            } else if (useTransactionContext) {
                registry.transactionContext
            } else {
                registry.coroutineScope.coroutineContext
            }
        } else {
            val shadowContext = registry.coroutineScope.coroutineContext
            shadowContext + (outerContext ?: EmptyCoroutineContext)
        }
    }

    @JvmStatic
    fun performBlocking(
        registry: ProgressRegistry,
        transactionFlag: Boolean,
        contextFlag: Boolean,
        block: suspend () -> Any?
    ): Any? {
        val threadContext = registry.shadowAccess
        registry.ensureNotClosed()
        // This throws before any blocking work when the stored thread context already carries a
        // TransactionElement.
        if (registry.isInvalidationTracking() && !registry.useDoublePrecision()) {
            val current = threadContext.get()
            if (current?.let { it.get(TransactionElement) } != null) {
                error("Cannot access database on a different coroutine context " +
                        "inherited from a suspending transaction.")
            }
        }
        val current = threadContext.get()
        val context = current ?: EmptyCoroutineContext
        // runBlocking holds the calling thread until the block finishes, and the block's result is
        // returned untyped.
        return runBlocking { TrafficReportLambda(context, registry, contextFlag, transactionFlag, block).run() }
    }

    @JvmStatic
    suspend fun performSuspending(
        registry: ProgressRegistry,
        block: suspend (Any?) -> Any?
    ): Any? {
        // All three checks must hold for the work to go to performInTransaction. Otherwise,
        // invalidation tracking alone sends it through ConnectionRunner.
        if (registry.isInvalidationTracking() && registry.isTransactionThreadControlActive() &&
            registry.useDoublePrecision()
        ) {
            return registry.performInTransaction(false, TransactionTask(1, null, block, registry))
        }
        if (registry.isInvalidationTracking()) {
            return ConnectionRunner.run(ConnectionTask(0, null, block, registry), registry)
        }
        val context = createTransactionContext(registry, true)
        return withContext(context) { BrowserSuspendTask(null, block, registry).run() }
    }

    @JvmStatic
    suspend fun withTransaction(
        registry: ProgressRegistry,
        transactionFlag: Boolean,
        useTransactionContext: Boolean,
        block: suspend () -> Any?
    ): Any? {
        if (registry.isInvalidationTracking() && registry.isTransactionThreadControlActive() &&
            registry.useDoublePrecision()
        ) {
            return registry.performInTransaction(
                transactionFlag,
                TransactionBlockTask(useTransactionContext, transactionFlag, registry, null, block, 1)
            )
        }
        // useTransactionContext changes the chosen context only when invalidation tracking is on
        // and there is no enclosing transaction.
        val context = createTransactionContext(registry, useTransactionContext)
        val request = ReportRequest(
            null, registry, transactionFlag, useTransactionContext, block
        )
        return withContext(context) { request.run() }
    }
}
