/*
 * Runnable that first removes the pending lastCallback from the owner's scheduler handler, then
 * has the owner's controller refresh using the stored mainOnly and lastState flags.
 */
package unnamed;

public final class ViewRefreshTask implements Runnable {
    public final ViewOwner owner;
    public final boolean lastState;
    public final Callback lastCallback;
    public final boolean mainOnly;

    /**
     * The arguments take mainOnly before lastState, the reverse of the field order.
     */
    public ViewRefreshTask(ViewOwner controller, Callback callback, boolean mainOnly, boolean lastState) {
        this.owner = controller;
        this.lastCallback = callback;
        this.mainOnly = mainOnly;
        this.lastState = lastState;
    }

    @Override
    public final void run() {
        ((Scheduler) this.owner.scheduler).handler.removeCallbacks(this.lastCallback);
        ((ViewController) this.owner.controller).refresh(this.mainOnly, this.lastState);
    }
}
