/*
 * Cancels a work item and everything depending on it. A walk over the dependency table marks each
 * unfinished spec through a blocking Room transaction. The processor then records the root id as
 * cancelled, removes its worker and interrupts it. Finally each scheduler is told to cancel the
 * root id.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal helper to cancel chains of work.
 */
public abstract class WorkCancelHelper {

   public static final void cancelWorkChain(WorkTaskParams workManager, String id) {
      WorkDatabase db = workManager.workDatabase;
      WorkSpecStore workSpecDao = db.workSpecDao();
      DependencyStore dependencyDao = db.dependencyDao();
      ArrayList ids = CollectionUtilsKt.mutableListOf(new String[]{id});
      while(true) {
         // Stack-based walk: the last id is popped and its dependents pushed, so a dependent
         // reachable through two parents is visited once per path; the loop ends when the stack
         // empties.
         if (!ids.isEmpty()) {
            String currentId = (String) ListUtils.removeLast(ids);
            WorkInfoState state = workSpecDao.getState(currentId);
            // Succeeded and failed specs are left as they are, but their dependents are still
            // walked.
            if (state != WorkInfoState.SUCCEEDED && state != WorkInfoState.FAILED) {
               RoomTransactionHelper.performBlocking(workSpecDao.database, false, true, new IdTask(currentId, 23));
            }

            ids.addAll(dependencyDao.getDependentIds(currentId));
            continue;
         }

         WorkProcessor processor = workManager.processor;
         WorkerHandle worker;
         // The cancelled mark and the worker removal happen together under the processor lock; the
         // interrupt runs after the lock is released.
         synchronized (processor.lock) {
            WorkLogger.get().debug(WorkProcessor.TAG, "Processor cancelling " + id);
            processor.cancelledIds.add(id);
            worker = processor.removeWorker(id);
         }
         WorkProcessor.interrupt(id, worker, 1);

         for (WorkScheduler scheduler : (List<WorkScheduler>) workManager.schedulers) {
            scheduler.cancel(id);
         }

         return;
      }
   }
}
