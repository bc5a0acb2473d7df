/*
 * Continuation frame that records the resumed value, sets the sign bit of label, and re-enters
 * block.a with itself so the suspended call can resume.
 */
package unnamed;

public final class ContinuationWrapper extends vl0 {
    public final lr0 block;
    public int label;
    public Object result;

    public ContinuationWrapper(lr0 owner, sl0 continuation) {
        super(continuation);
        this.block = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) throws Throwable {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return this.block.a(null, this);
    }
}
