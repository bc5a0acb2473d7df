/*
 * Coroutine body that reads or increments a counter reached through the lock manager, with kind
 * choosing which. invoke builds a fresh copy bound to the given continuation through create, then
 * runs that copy's invokeSuspend with the unit value. The body calls the native counter directly
 * and returns its result as a boxed Integer.
 */
package unnamed;

public final class CounterSuspendLambda extends SuspendLambdaBase implements TwoArgFunction {
    public final int kind;
    public final FileLockManager lockManager;

    /**
     * Arity 2 matches the scope and continuation that invoke receives.
     */
    public CounterSuspendLambda(FileLockManager lockManager, CoroutineContinuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.lockManager = lockManager;
    }

    @Override
    public final CoroutineContinuation create(Object o, CoroutineContinuation continuation) {
        int kind = this.kind;
        FileLockManager lockManager = this.lockManager;
        switch (kind) {
            case 0:
                return new CounterSuspendLambda(lockManager, continuation, 0);
            default:
                return new CounterSuspendLambda(lockManager, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        CoroutineScopeHandle scope = (CoroutineScopeHandle) o;
        CoroutineContinuation continuation = (CoroutineContinuation) o1;
        switch (kind) {
            case 0:
                return ((CounterSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((CounterSuspendLambda) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    // Kind 0 reads the shared counter, any other kind increments it and returns the new value.
    @Override
    public final Object invokeSuspend(Object o) {
        int kind = this.kind;
        FileLockManager lockManager = this.lockManager;
        switch (kind) {
            case 0: {
                ResultChecks.throwOnFailure(o);
                // The counter value must be a NativeSharedCounterHandle, or the cast fails. The
                // native call uses the handle's address and returns the counter as read, or after
                // incrementing, so 4 becomes 5.
                NativeSharedCounterHandle value = (NativeSharedCounterHandle) (SharedCounterHandle) lockManager.sharedCounter.getValue();
                int nativeGetCounterValue = value.nativeCounter.nativeGetCounterValue(value.address);
                return new Integer(nativeGetCounterValue);
            }
            default: {
                ResultChecks.throwOnFailure(o);
                NativeSharedCounterHandle value = (NativeSharedCounterHandle) (SharedCounterHandle) lockManager.sharedCounter.getValue();
                int nativeIncrementAndGetCounterValue = value.nativeCounter.nativeIncrementAndGetCounterValue(value.address);
                return new Integer(nativeIncrementAndGetCounterValue);
            }
        }
    }
}
