package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs when the waiting result completes: if it ended before the unlock broadcast came (e.g. it
 * was cancelled), the receiver is unregistered. The shared flag makes this happen at most once.
 */
public final class UnlockCompletion implements Runnable {
    private final SettableFuture settable;
    private final AtomicBoolean handled;
    private final Context context;
    private final UnlockReceiver receiver;

    public UnlockCompletion(SettableFuture settable, AtomicBoolean handled, Context context, UnlockReceiver receiver,
            int kind, boolean unused) {
        this.settable = settable;
        this.handled = handled;
        this.context = context;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (settable.isDone() && handled.compareAndSet(false, true)) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                Log.w("DirectBootUtils", "Failed to unregister receiver", ex);
            }
        }
    }
}
