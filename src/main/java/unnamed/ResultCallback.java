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
		this.session.detach(this);
	}
}
