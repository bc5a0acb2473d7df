/*
 * Runs one of three actions on an ActionTarget, chosen by the mode fixed at construction: 0 starts
 * it, 1 stops it, and any other value finishes it.
 */
package unnamed;

public final class DelayedAction implements Runnable {
    public final int mode;
    public final ActionTarget target;

    public DelayedAction(ActionTarget target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ActionTarget target = this.target;
        switch (mode) {
            case 0:
                target.performStart();
                return;
            case 1:
                target.performStop();
                return;
            default:
                ActionCallback callback = target.callback;
                if (callback != null) {
                    callback.onFinished();
                }
                // Checked before pending is cleared below, so the owner is released only when
                // nothing was pending; the callback has already run either way.
                if (target.pending == null) {
                    target.owner.release();
                }
                target.pending = null;
                return;
        }
    }
}
