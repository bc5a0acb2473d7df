package unnamed

import android.database.SQLException

suspend fun queryLambda(tracker: DataSyncContract, handle: TransactionHandle) = tracker.syncWorkflow(handle)

// Skips the check inside a running transaction; database errors yield an empty result
suspend fun queryScopeLambda(tracker: DataSyncContract, connection: TransactionalConnection): Set<*> {
    if (connection.isInTransaction()) return emptySet<Any?>()
    return try {
        // The workflow result must be a Set, or the cast throws.
        connection.withTransaction(TransactionMode.IMMEDIATE) { handle: TransactionHandle ->
            queryLambda(tracker, handle)
        } as Set<*>
    } catch (e: SQLException) {
        // Only SQLException is absorbed; any other exception propagates to the caller.
        emptySet<Any?>()
    }
}
