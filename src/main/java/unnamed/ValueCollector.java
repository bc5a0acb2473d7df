/*
 * Wraps a ProgressGate source and collects from it by passing the continuation, that source, the
 * flags true and false, and a new UserCheckImpl(1) to RoomTransactionHelper.perform.
 */
package unnamed;

public final class ValueCollector {
    public final ProgressGate source;
    public final ValueBuffer buffer;

    public ValueCollector(ProgressGate source) {
        this.source = source;
        this.buffer = new ValueBuffer(13);
    }

    public final Object collect(Continuation2 continuation) {
        UserCheckImpl userCheckImpl = new UserCheckImpl(1);
        return RoomTransactionHelper.perform(continuation, this.source, true, false, userCheckImpl);
    }
}
