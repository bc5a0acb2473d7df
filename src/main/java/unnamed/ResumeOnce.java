/*
 * Routes a completion result according to a volatile decision flag that is changed only by
 * compare-and-swap through Unsafe. resumeWith either records that the result arrived here directly
 * or, when the flag asks for it, dispatches the result to the intercepted delegate; a call that
 * finds the flag at 2 only logs an error.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class ResumeOnce extends CancellableJobBase {

    // 0：尚未决定；1：需经调度恢复；2：已在此处直接标记为恢复
    private volatile int _decision$volatile;
    public static final long decisionOffset;

    @Override
    public final void onCompleted(Object value) {
        resumeWith(value);
    }

    @Override
    public final void resumeWith(Object value) {
        // Loops until it either acts on an existing decision or moves the flag from 0 to 2; a
        // failed swap means another thread changed the flag, so it is read again.
        Unsafe unsafe;
        long offset;
        do {
            unsafe = UnsafeHolder.unsafe;
            offset = decisionOffset;
            int currentDecision = unsafe.getIntVolatile(this, offset);
            if (currentDecision != 0) {
                if (currentDecision == 1) {
                    ResumeDispatcher.resume(ContinuationIntercepts.intercept(delegate), ResultValues.wrap(value));
                    return;
                }
                Logger2.error("Already resumed");
                return;
            }
        } while (!unsafe.compareAndSwapInt(this, offset, 0, 2));
    }

    static {
        // The field offset is resolved once at class load; rethrow lets any failure, checked or
        // not, leave the static block unchanged.
        try {
            Field field = ResumeOnce.class.getDeclaredField("_decision$volatile");
            decisionOffset = UnsafeHolder.unsafe.objectFieldOffset(field);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public ResumeOnce(ContinuationHandle continuation, ContextValue context) {
        super(continuation, context);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
