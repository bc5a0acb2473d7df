/*
 * Suspendable block that, when run, emits its stored float under Dispatcher.KEY after passing it
 * through RangeUtils.clamp with bounds 1.3f and 2.0f. invoke builds a fresh copy through create,
 * which carries the value over and records the collector, then runs that copy's invokeSuspend.
 */
package unnamed;

public final class ClampedFloatEmitter extends SuspendBlock implements BinaryFunction {
    /**
     * Set by create after construction; invokeSuspend casts it to Emitter.
     */
    public Object collector;
    public final float value;

    public ClampedFloatEmitter(float value, ContinuationHandle continuation) {
        super(2, continuation);
        this.value = value;
    }

    @Override
    public final ContinuationHandle create(Object obj, ContinuationHandle continuation) {
        ClampedFloatEmitter continuation2 = new ClampedFloatEmitter(this.value, continuation);
        continuation2.collector = obj;
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be an Emitter; any other type throws ClassCastException before
        // create runs.
        return ((ClampedFloatEmitter)this.create((Emitter)obj, (ContinuationHandle)obj2)).invokeSuspend(VoidResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        Emitter emitter = (Emitter)this.collector;
        ResultChecks.throwOnFailure(object);
        Key key = Dispatcher.KEY;
        float clamped = RangeUtils.clamp(this.value, 1.3f, 2.0f);
        emitter.emit(key, clamped);
        return VoidResult.INSTANCE;
    }
}
