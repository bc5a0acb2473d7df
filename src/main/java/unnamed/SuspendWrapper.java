/*
 * Continuation for HistoryRepository.query. invokeSuspend stores the resumed result and sets the
 * sign bit of label. It then calls query again with 0L and itself so that query can continue.
 */
package unnamed;

public final class SuspendWrapper extends Continuation2 {
    public final HistoryRepository owner;
    public Object result;
    public int label;

    public SuspendWrapper(HistoryRepository historyRepository, Continuation2 completion) {
        super(completion);
        this.owner = historyRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.query(0L, this);
    }
}
