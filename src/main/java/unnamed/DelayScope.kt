/*
 * Builds a coroutine scope from the menu container's appContext plus an ExceptionHandler and
 * starts a DeleteOperation in it during construction. Suspending callers use awaitDelay to wait,
 * up to a time limit, on ResultSignal objects kept in jobs. close cancels the scope.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

class DelayScope(menu: BrowserMenu, name: String) : AutoCloseable {
    val scope: CoroutineScope2
    /**
     * A copy-on-write list, so signals can be added and removed from coroutines while other code
     * iterates over it.
     */
    val jobs = CopyOnWriteArrayList<ResultSignal>()

    init {
        val baseContext = (menu.container as AppContainer).appContext
        val dispatchers = menu.dispatchers as AppDispatchers
        scope = BatchFetcher.createScope(baseContext + ExceptionHandler(dispatchers))
        launch(scope, null, null, DeleteOperation(menu, name, this, null, 1), 3)
    }

    /** Registers a signal, waits up to [timeMillis] on it and reports whether a result came back. */
    suspend fun awaitDelay(timeMillis: Long): Boolean {
        val signal = ResultSignal()
        jobs.add(signal)
        try {
            val waitTask = DelayTask(signal, null, 0)
            val result = DelayHelper.await(timeMillis, waitTask)
            val signalled = result != null
            return signalled
        } finally {
            // Runs on result, timeout or cancellation, so jobs holds only signals whose waits are
            // still open.
            jobs.remove(signal)
        }
    }

    override fun close() { BatchFetcher.cancel(scope) }
}
