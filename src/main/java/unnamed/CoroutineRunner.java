/*
 * Runs a coroutine body that the callback creates when the object is constructed. runInternal
 * resumes that body through its interceptor with fx4.a. On failure it unwraps a DispatchFailure,
 * completes this job with the error wrapped in lt3, and rethrows the error unchecked.
 */
package unnamed;

public final class CoroutineRunner extends Job2 {
    public final sl0 coroutine;

    public CoroutineRunner(ContextValue contextValue, SuspendFunction2 callback) {
        super(contextValue, false);
        this.coroutine = ((CoroutineBlock) callback).create(this, this);
    }

    @Override
    public final void runInternal() {
        try {
            sl0 intercepted = CoroutineIntercepts.intercepted(this.coroutine);
            try {
                CancellableResume.resume(intercepted, fx4.a);
            } catch (Throwable error) {
                // The wrapped cause, not the DispatchFailure itself, is what gets reported and
                // rethrown.
                if (error instanceof DispatchFailure) {
                    error = ((DispatchFailure) error).error;
                }
                lt3 failure = new lt3(error);
                resumeWith(failure);
                throw error;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
