/*
 * Resumes a waiting continuation with Unit when the observed lifecycle owner starts, so a
 * suspended caller can wait for start.
 */
package unnamed;

public final class ContinuationStartListener implements LifecycleStartObserver {
    public final CancellableContinuation continuation;

    public ContinuationStartListener(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onStart(LifecycleOwnerHandle owner) {
        this.continuation.resumeWith(UnitValue.INSTANCE);
    }
}
