package unnamed;

import android.content.Context;

/**
 * A main-thread task of the direct fallback. Kind 3: the fallback just began (at most once a
 * minute), so the shown screen's fallbackListener offers its trouble notice.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default:
                Runnable listener = EchDirectFallback.fallbackListener;
                if (listener != null) {
                    listener.run();
                }
        }
    }
}
