/*
 * A Runnable with two jobs chosen by its constructor. Kind 0 records a SessionEvent on a
 * SessionTracker, then prepares, verifies and feeds the host's task queue. Kind 1 runs a
 * PeriodicTask and reschedules itself on the holder's executor. The delay is passed to record for
 * kind 0 and counts minutes between runs for kind 1.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledRunnable implements Runnable {
    public final long delay;
    public final Object payload;
    public final int kind;
    public final Object target;

    public ScheduledRunnable(SchedulerOwner owner, PeriodicTask task, ExecutorHolder holder, long delay) {
        this.kind = 1;
        this.payload = task;
        this.target = holder;
        this.delay = delay;
    }

    public ScheduledRunnable(SessionTracker tracker, SessionEvent event, long delay) {
        this.kind = 0;
        this.payload = event;
        this.delay = delay;
        // A null tracker fails here, at construction, rather than later inside run.
        this.target = Objects.requireNonNull(tracker);
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.payload;
        Object obj2 = this.target;
        long j = this.delay;
        switch (i) {
            case 0:
                SessionTracker tracker = (SessionTracker) obj2;
                tracker.record((SessionEvent) obj, false, j);
                // pendingTask is cleared only after record returns, so it is left in place if
                // record throws.
                tracker.pendingTask = null;
                TaskQueue queue = ((ServiceHost) tracker.host).taskQueue();
                // The queue is prepared and verified before the new TaskRunnable is enqueued, in
                // that order.
                queue.prepare();
                queue.verify();
                queue.enqueue(new TaskRunnable(queue, null));
                break;
            default:
                // Run the task, then schedule this runnable again after the delay in minutes.
                ((PeriodicTask) obj).run();
                ExecutorHolder holder = (ExecutorHolder) obj2;
                // Executors.callable wraps this same runnable, so each run schedules the next one
                // delay minutes later.
                CallableFutureTask futureTask = new CallableFutureTask(Executors.callable(this, null));
                ScheduledFuture scheduledFuture = holder.executor.schedule(futureTask, j, TimeUnit.MINUTES);
                ScheduledTaskFuture taskFuture = new ScheduledTaskFuture(futureTask, scheduledFuture);
                // FutureListener with action 1 is attached to the combined future and runs inline
                // on the completing thread.
                taskFuture.addListener(new FutureListener(taskFuture, 1), InlineExecutor.INSTANCE);
                break;
        }
    }
}
