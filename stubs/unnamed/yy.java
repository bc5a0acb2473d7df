/* STAND-IN for an internal class of a library the code copied (a WorkManager constraints-tracking version no served WorkManager has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 18 touches: the collector that hands each combined constraints state to the listener. */
package unnamed;

import androidx.work.impl.model.WorkSpec;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class yy implements FlowCollector<Object> {
    private final ha3 listener;
    private final WorkSpec spec;

    public yy(ha3 listener, WorkSpec spec, int kind) {
        this.listener = listener;
        this.spec = spec;
    }

    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
        listener.a(spec, value);
        return Unit.INSTANCE;
    }
}
