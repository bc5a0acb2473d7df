/*
 * Runs one action on a task against the owner's worker, chosen by mode. Every run first calls
 * prepare() on the worker. Mode 0 cancels the task; mode 1 flushes the worker's queue and drains,
 * then logs the task id and executes it; any other mode enqueues it.
 */
package unnamed;

public final class DispatchRunnable2 implements Runnable {
    public final int mode;
    public final TaskOwner owner;
    public final TaskQueue task;

    public DispatchRunnable2(TaskOwner taskOwner, TaskQueue taskQueue, int mode) {
        this.mode = mode;
        this.task = taskQueue;
        this.owner = taskOwner;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        TaskQueue task = this.task;
        // The worker is read from owner when run() executes, not at construction, so whatever
        // worker the owner holds at that moment is used.
        TaskOwner owner = this.owner;
        switch (mode) {
            case 0: {
                TaskWorker worker = owner.worker;
                worker.prepare();
                worker.cancel(task);
                return;
            }
            case 1: {
                TaskWorker worker = owner.worker;
                worker.prepare();
                worker.getQueue().flush();
                worker.drain();
                TaskLogger.logTask(task.taskId);
                worker.execute(task);
                return;
            }
            default: {
                TaskWorker worker = owner.worker;
                worker.prepare();
                worker.enqueue(task);
                return;
            }
        }
    }
}
