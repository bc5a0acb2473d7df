/*
 * Base for an event loop that counts its users and runs queued tasks one at a time, in FIFO order.
 * acquireUse and releaseUse keep the count, and shutdown runs once it drops to zero or below after
 * a non-flag acquire. Subclasses supply nextTaskTime and shutdown.
 */
package unnamed;

public abstract class TaskEventLoop extends TaskDispatcher {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    public long useCount;
    public ObjectDeque taskQueue;
    public boolean shutdownRequested;

    public final void releaseUse(boolean z) {
        // Two counts share one long: a true acquire adds 2^32 and a false one adds 1. After
        // acquire(true) and acquire(false) the count is 4294967297; release(false) leaves
        // 4294967296, and release(true) reaches 0 and shuts down.
        long j = useCount - (z ? 4294967296L : 1L);
        this.useCount = j;
        if (j <= 0 && this.shutdownRequested) {
            shutdown();
        }
    }

    public final void enqueueTask(ResumableTask resumableTask) {
        ObjectDeque queue = this.taskQueue;
        if (queue == null) {
            // The queue is created on first use, so a loop that never gets a task allocates none.
            queue = new ObjectDeque();
            this.taskQueue = queue;
        }
        queue.addLast(resumableTask);
    }

    @Override // unnamed.TaskDispatcher
    public final TaskDispatcher limitParallelism(int i) {
        // Whatever i is, this loop itself is returned.
        ParallelismCheck.require(1);
        return this;
    }

    public abstract long nextTaskTime();

    public final void acquireUse(boolean z) {
        this.useCount += z ? 4294967296L : 1L;
        if (!z) {
            this.shutdownRequested = true;
        }
    }

    /**
     * Returns false when there is no queue or it is empty. Otherwise it runs the head task on the
     * caller's thread and returns true, so callers can loop until it reports false.
     */
    public final boolean runNextTask() {
        ResumableTask resumableTask = null;
        Object removeFirst = null;
        ObjectDeque queue = this.taskQueue;
        if (queue != null) {
            if (queue.isEmpty()) {
                queue = null;
            }
            if (queue != null) {
                removeFirst = queue.removeFirst();
            }
            resumableTask = (ResumableTask) removeFirst;
        }
        if (resumableTask != null) {
            resumableTask.run();
            return true;
        }
        return false;
    }

    public abstract void shutdown();
}
