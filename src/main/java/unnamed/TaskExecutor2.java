/*
 * Dispatches runnables by kind: 0 to a two-thread fixed pool, 1 to a MainThreadPoster on a given
 * Looper, 2 to a Handler, 3 to a HandlerOwner's handler, and any other kind to the scheduler of a
 * WorkerHost's owner.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor2 implements Executor {
   public static volatile TaskExecutor2 instance;
   // Selects how runnables are dispatched to the target.
   public final int kind;
   public final Object target;

   public TaskExecutor2(Looper looper) {
      this.kind = 1;
      this.target = new MainThreadPoster(looper, 4);
   }

   public TaskExecutor2(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public TaskExecutor2() {
      this.kind = 0;
      this.target = Executors.newFixedThreadPool(2, new PoolThreadFactory(2));
   }

   public static Executor getDefault() {
      if (instance != null) {
         return instance;
      }

      // Double-checked locking: the volatile field lets the fast path skip the lock, and the inner
      // null check stops two racing threads from each creating a pool.
      synchronized (TaskExecutor2.class) {
         if (instance == null) {
            instance = new TaskExecutor2();
         }
      }

      return instance;
   }

   @Override
   public final void execute(Runnable runnable) {
      switch (this.kind) {
         case 0:
            ((ExecutorService)this.target).execute(runnable);
            return;
         case 1:
            ((MainThreadPoster)this.target).post(runnable);
            return;
         case 2: {
            Handler handler = (Handler)this.target;
            // A false result means the Handler did not queue the runnable, which is then passed on
            // to HandlerRejections.
            if (!handler.post(runnable)) {
               HandlerRejections.onRejected(handler);
            }

            return;
         }
         case 3:
            ((Handler)((HandlerOwner)this.target).handler).post(runnable);
            return;
         default: {
            WorkerScheduler scheduler = ((WorkerOwner)((WorkerHost)this.target).owner).scheduler;
            // checkReady runs on the scheduler before every handoff.
            WorkerOwner.checkReady(scheduler);
            scheduler.runOnWorker(runnable);
         }
      }
   }
}
