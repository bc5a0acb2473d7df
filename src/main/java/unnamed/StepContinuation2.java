/*
 * Continuation for Resumable.step. On resume it stores the result, sets the sign bit of label to
 * mark a resume rather than a first call, and calls step again with this object.
 */
package unnamed;

public final class StepContinuation2 extends Continuation2 {
    public Object result;
    public ValueRef first;
    public ValueRef second;
    public int label;
    public final Resumable owner;

    public StepContinuation2(Resumable resumable, Continuation2 completion) {
        super(completion);
        this.owner = resumable;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.step(this);
    }
}
