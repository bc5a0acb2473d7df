/*
 * Continuation for AnalyticsManager2.startAnalytics that holds its context, store, event, batch,
 * two ints and label. Resuming saves the result, sets the sign bit of label, and re-enters
 * startAnalytics with null and this object.
 */
package unnamed;

import android.content.Context;

public final class SuspendContinuation extends Continuation2 {
    public Context L$0;
    public StateStore L$1;
    public EventRecord L$2;
    public EventBatch L$3;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final AnalyticsManager2 this$0;

    public SuspendContinuation(AnalyticsManager2 analyticsManager, Continuation2 continuation) {
        super(continuation);
        this.this$0 = analyticsManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.startAnalytics(null, this);
    }
}
