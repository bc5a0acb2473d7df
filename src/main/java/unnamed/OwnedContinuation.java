/*
 * Suspend-call frame for the owner: invokeSuspend records the result, sets the sign bit of label
 * and re-enters owner.resume with this same frame.
 */
package unnamed;

public final class OwnedContinuation extends Continuation2 {
	public final ContinuationOwner owner;
	public int label;
	public Object result;

	public OwnedContinuation(ContinuationOwner continuationOwner, Continuation2 continuation2) {
		super(continuation2);
		this.owner = continuationOwner;
	}

	@Override
	public final Object invokeSuspend(Object object) {
		this.result = object;
		// The sign bit is set alongside whatever label state the frame already holds.
		this.label |= Integer.MIN_VALUE;
		return this.owner.resume(this);
	}
}
