/*
 * Runnable task that resumes a coroutine continuation with a stored state. run installs the
 * continuation's saved thread context, chooses between a cancellation, a failure and a normal
 * value, resumes the delegate, then restores the context. Subclasses supply delegate and takeState
 * and may override exceptionOf, unboxState and onCancel. Errors thrown while resuming go to the
 * context's exception handler: a ResumeSignal with its own cause, and anything else wrapped in a
 * FatalException.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ResumableTask extends TaskBase {

    /**
     * Resume modes 1 and 2 make run check the job for cancellation before resuming.
     */
    public int resumeMode;

    public ResumableTask(int i) {
        super(false, 0L);
        this.resumeMode = i;
    }

    public void onCancel(CancellationException cancellationException) {}

    public abstract Continuation delegate();

    public Throwable exceptionOf(Object state) {
        // Only a CompletedState carries a failure; any other state yields null and is treated as a
        // value.
        CompletedState completed = state instanceof CompletedState ? (CompletedState) state : null;
        if (completed != null) {
            return completed.cause;
        }
        return null;
    }

    public Object unboxState(Object state) {
        return state;
    }

    public final void handleFatalException(Throwable cause) {
        FatalException fatal = new FatalException(
            "Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause
        );
        Continuation continuation = this.delegate();
        CoroutineExceptions.handleCoroutineException(continuation.getContext(), fatal);
    }

    public abstract Object takeState();

    @Override
    public final void run() {
        try {
            if (false) {
                throw (ResumeSignal) null;
            }
            Continuation continuation = this.delegate();
            continuation.getClass();
            ResumableContinuation implContinuation = (ResumableContinuation) continuation;
            Continuation delegate = implContinuation.delegateCont;
            Object savedState = implContinuation.savedState;
            ContextValue context = delegate.getContext();
            // The returned token must be passed back to restoreThreadContext. NO_THREAD_ELEMENTS
            // means nothing was installed, so no undispatched completion is tracked.
            Object updated = ThreadContextUtils.updateThreadContext(context, savedState);
            UndispatchedCompletion undispatched = updated != ThreadContextUtils.NO_THREAD_ELEMENTS
                ? UndispatchedSupport.updateUndispatchedCompletion(delegate, context, updated)
                : null;
            try {
                ContextValue delegateContext = delegate.getContext();
                Object state = this.takeState();
                Throwable cause = this.exceptionOf(state);
                AppDispatchers dispatcher = null;
                if (cause == null) {
                    int mode = this.resumeMode;
                    // Only the cancellable resume modes look at the job's cancellation
                    boolean isDispatched = mode == 1 || mode == 2;
                    if (isDispatched) {
                        dispatcher = (AppDispatchers) delegateContext.get(AppHelper.variantFour);
                    }
                }
                // Cancellation takes priority over the stored state: if the job is no longer
                // active, onCancel runs and the delegate resumes with the job's
                // CancellationException.
                if (dispatcher != null && !dispatcher.isActive()) {
                    CancellationException cancellationException = dispatcher.getCancellationException();
                    this.onCancel(cancellationException);
                    delegate.resumeWith(ResultFailures.createFailure(cancellationException));
                } else if (cause != null) {
                    delegate.resumeWith(new Failure(cause));
                } else {
                    delegate.resumeWith(this.unboxState(state));
                }
            } catch (Throwable throwable) {
                // The context is restored on the exceptional path too, unless an undispatched
                // completion reports that it will restore the context itself.
                if (undispatched == null || undispatched.restoresContext()) {
                    ThreadContextUtils.restoreThreadContext(context, updated);
                }
                throw throwable;
            }
            if (undispatched == null || undispatched.restoresContext()) {
                ThreadContextUtils.restoreThreadContext(context, updated);
            }
        } catch (ResumeSignal resumeSignal) {
            Continuation continuation = this.delegate();
            CoroutineExceptions.handleCoroutineException(continuation.getContext(), resumeSignal.cause);
        } catch (Throwable throwable) {
            this.handleFatalException(throwable);
        }
    }
}
