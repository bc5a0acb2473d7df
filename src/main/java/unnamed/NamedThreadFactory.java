package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Gives the threads of a background executor a name; kind 0 is the ad-block rule compiler.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, kind == 0 ? "adblock-rules" : "worker-" + kind);
        thread.setDaemon(true);
        return thread;
    }
}
