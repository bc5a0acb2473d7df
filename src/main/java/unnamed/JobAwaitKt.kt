/*
 * Waits for every deferred in a collection and returns their results in the collection's order, or
 * rethrows the first failure. A shared atomic count of unfinished deferreds decides which
 * completion handler resumes the caller, so it is resumed once. Handler registrations are disposed
 * when the wait ends or is cancelled. joinAll instead waits on its jobs one after another.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

@OptIn(ExperimentalCoroutinesApi::class)
suspend fun <T> awaitAll(
    collection: Collection<Deferred<T>>
): List<T>
{
    // With no deferreds no handler would ever fire, so the result is returned at once.
    if (collection.isEmpty())
    {
        return emptyList()
    }
    val deferreds = collection.toTypedArray()
    // After a failure sets this to 0, later successes decrement it below zero and never resume a
    // second time.
    val notCompletedCount = AtomicInteger(deferreds.size)
    return suspendCancellableCoroutine<List<T>> { continuation ->
        val handles = arrayOfNulls<DisposableHandle>(deferreds.size)
        // Releases every completion handler once the wait is over or cancelled
        val disposeAll = { handles.forEach { it?.dispose() } }
        for ((i, deferred) in deferreds.withIndex())
        {
            // Lazily started deferreds would otherwise never complete.
            deferred.start()
            handles[i] = deferred.invokeOnCompletion { cause ->
                if (cause != null)
                {
                    // The first failure ends the wait; later ones are ignored
                    if (notCompletedCount.getAndSet(0) > 0)
                    {
                        disposeAll()
                        continuation.resumeWithException(cause)
                    }
                }
                else if (notCompletedCount.decrementAndGet() == 0)
                {
                    // Only the last success gets here, for example 3→2→1→0 with three deferreds,
                    // so every deferred is complete and getCompleted does not throw.
                    continuation.resume(deferreds.map { it.getCompleted() })
                }
            }
        }
        // A deferred that was already done runs its handler during registration and may resume at
        // once; the handles are then released right away.
        if (continuation.isCompleted)
        {
            disposeAll()
        }
        else
        {
            continuation.invokeOnCancellation { disposeAll() }
        }
    }
}

suspend fun joinAll(collection: Collection<Job>)
{
    for (job in collection)
    {
        // Jobs are joined in iteration order, so the total wait is bounded by the slowest job.
        job.join()
    }
}
