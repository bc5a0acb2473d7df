/*
 * Passes job outcomes on to a CompletionCallback. onComplete completes the listener with null and
 * then detaches this callback from the session; the other handlers forward success, failure or
 * cancellation directly.
 */
package unnamed;

public final class ResultCallback extends ResultCallbackBase {
	public final CompletionCallback listener;
	public final SessionRef session;

	public ResultCallback(final CompletionCallback listener, final SessionRef session) {
		this.listener = listener;
		this.session = session;
	}

	@Override
	public final void onComplete(final int n, final ResultData resultData) {
		this.listener.complete(null);
		// Detach runs after completion, so the listener has already been notified if detach
		// throws.
		this.session.detach(this);
	}

	/** The job finished with value. */
	public final void onResult(final Object value) {
		this.listener.onSuccess(value);
	}

	/** The job failed. */
	public final void onError(final Throwable error) {
		this.listener.onFailure(error);
	}

	/** The job was cancelled. */
	public final void onCancel() {
		this.listener.onCancelled();
	}
}
