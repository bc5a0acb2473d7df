/*
 * Runs a caller's transform on the held value while holding the lock, rejects calls once
 * initialization is complete, and returns the value afterwards.
 */
package unnamed

class DataStoreUpdater(
    val mutex: SchedulerScope,
    val state: InitializationState,
    val valueRef: ValueRef<Any?>,
    val transform: DataStoreWriter
)  {
    suspend fun updateData(transform: SuspendActionLambda): Any? {
        mutex.lock()
        try {
            if (state.initialized) {
                throw IllegalStateException("InitializerApi.updateData should not be called after initialization is complete.")
            }
            val old = valueRef.value
            val newValue = transform.invoke(old)
            // An unchanged result skips the write, and a changed value is stored only after write
            // returns.
            if (newValue != valueRef.value) {
                this.transform.write(newValue, false)
                valueRef.value = newValue
            }
            return valueRef.value
        } finally {
            mutex.unlock(null)
        }
    }
}
