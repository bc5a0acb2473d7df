/*
 * Resumes a suspended call on CoroutineState: it keeps the resumed value in result and re-enters
 * owner.execute with itself as the continuation.
 */
package unnamed;

public final class SuspendResultContinuation extends Continuation2 {
    public int savedState;
    public Object result;
    public int label;
    public final CoroutineState owner;

    public SuspendResultContinuation(CoroutineState coroutineState, Continuation2 continuation2) {
        super(continuation2);
        this.owner = coroutineState;
    }

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit marks this object as being resumed and keeps the lower bits of label
        // intact.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
