/*
 * Continuation tied to a job that reports why the job failed. q returns a non-null root cause from
 * a y62 state, else the a field of an oh0 state, else the result of the argument's v().
 */
package unnamed;

public final class w62 extends e60 {
    public final e72 m0;

    public w62(sl0 continuation, e72 job) {
        super(1, continuation);
        this.m0 = job;
    }

    @Override
    public final Throwable q(e72 job) {
        Throwable rootCause;
        Object state = this.m0.L();
        if ((state instanceof y62) && (rootCause = ((y62) state).d()) != null) {
            return rootCause;
        }
        if (state instanceof oh0) {
            return ((oh0) state).a;
        }
        return job.v();
    }

    @Override
    public final String z() {
        // Label returned by z.
        return "AwaitContinuation";
    }
}
