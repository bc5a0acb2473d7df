/*
 * FailureHandler that always reports itself as not retryable and hands each error it receives to
 * the callback given at construction.
 */
package unnamed;

public final class CallbackFailureHandler extends FailureHandler {
    public final Callback callback;

    public CallbackFailureHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean isRetryable() {
        return false;
    }

    @Override
    public final void onError(Throwable th) {
        this.callback.invoke(th);
    }
}
