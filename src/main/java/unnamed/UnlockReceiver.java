package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Waits for USER_UNLOCKED, then runs the task on the executor and hands its future to the
 * settable result. The shared flag lets only one path (this or Preconditions' re-check) run it.
 */
public final class UnlockReceiver extends BroadcastReceiver {
    private final AtomicBoolean handled;
    private final Context context;
    private final SettableFuture settable;
    private final Callable task;
    private final Executor executor;

    public UnlockReceiver(AtomicBoolean handled, Context context, SettableFuture settable, Callable task,
            Executor executor) {
        this.handled = handled;
        this.context = context;
        this.settable = settable;
        this.task = task;
        this.executor = executor;
    }

    @Override
    public void onReceive(Context ignored, Intent intent) {
        if (!handled.compareAndSet(false, true)) {
            return;
        }
        context.unregisterReceiver(this);
        settable.setFuture(Futures.submit(task, executor));
    }
}
