/*
 * A job where a CancellationException2 cause counts as ignorable at once. Any other cause goes to
 * cancelWith, and its boolean result is returned.
 */
package unnamed;

public final class CancellationAwareJob extends CancellableJobBase {
    public CancellationAwareJob(Continuation continuation, ContextValue contextValue) {
        super(continuation, contextValue);
    }

    @Override
    public final boolean isIgnorable(Throwable cause) {
        if (cause instanceof CancellationException2) {
            return true;
        }
        return cancelWith(cause);
    }
}
