package unnamed;

public abstract class CoroutineUtilsKt {
    /**
     * A result that is not deferred always becomes UnitResult.INSTANCE. Only a deferred result is
     * awaited on the IO context, and its value returned.
     */
    public static final Object awaitResult(SuspendBlock suspendBlock, Object obj) {
        Object invoke = suspendBlock.invoke(obj);
        if (!(invoke instanceof DeferredResult)) {
            UnitResult unit = (UnitResult) invoke;
            return UnitResult.INSTANCE;
        }
        // The block did not finish directly, so wait for it on the blocking runner.
        ScopeTask task = new ScopeTask(5, null, suspendBlock, obj);
        return ((BlockingResult) BlockingRunner.run(IoContext.INSTANCE, task)).value;
    }
}
