package unnamed;

/**
 * A main-thread task carrying a reason. Kind 6: the direct fallback began for that reason, so the
 * shown screen's stateListener refreshes what it shows of the route state.
 */
public final class StringTask implements Runnable {
    public final String value;
    public final int kind;

    public StringTask(String value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default:
                Runnable listener = EchDirectFallback.stateListener;
                if (listener != null) {
                    listener.run();
                }
        }
    }
}
