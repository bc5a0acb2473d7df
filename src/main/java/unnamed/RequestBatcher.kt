/*
 * Runs two write transactions on db: the first clears pending entries, and the second inserts
 * payloads into RequestCache only when the list is not empty.
 */
package unnamed

import java.util.ArrayList

class RequestBatcher(val db: ProgressGate) {
    val RequestCache = EntityAdapter(16)
}

suspend fun RequestBatcher.flushBatch(payloads: ArrayList<Any>) {
    RoomTransactionHelper.performSuspending(db, readOnly = false, inTransaction = true) {
        clearPending(it)
    }
    if (payloads.isEmpty()) return
    RoomTransactionHelper.performSuspending(db, readOnly = false, inTransaction = true) {
        RequestCache.insert(it, payloads)
    }
}
