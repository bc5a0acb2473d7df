package unnamed;

import android.util.Log;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * ActivityTracker's background task, launched on IO. Kind 2 is the flush: it uploads the pending
 * snapshots and, failed or not, lets the next scheduleFlush launch again.
 */
public final class TrackerTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final int kind;
    public final Object argument;
    public int label;

    public TrackerTask(int kind, Object argument, int label) {
        this.kind = kind;
        this.argument = argument;
        this.label = label;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        switch (this.kind) {
            default:
                try {
                    ActivityTracker.uploadPending();
                } catch (Throwable e) {
                    Log.w("AffiliateActivity", "Activity upload failed", e);
                } finally {
                    ActivityTracker.flushing.set(false);
                }
                return Unit.INSTANCE;
        }
    }
}
