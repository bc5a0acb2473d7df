/*
 * Runs the scoped job and, if it throws, adds handler to that exception as suppressed, unless both
 * are the same object, then rethrows it.
 */
package unnamed

object SuspendExceptionHandler {

    suspend fun invokeSafely(
        scope: ExceptionScope,
        runner: ScopedJobRunner,
        handler: Throwable?
    ) {
        try {
            runner.invoke(scope, handler)
        } catch (e : Throwable) {
            if (handler != null && handler !== e) {
                SuppressedHelper.addSuppressed(e, handler)
            }
            throw e;
        }
    }
}
