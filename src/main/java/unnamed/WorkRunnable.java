/*
 * Runs one of two WorkManager maintenance actions chosen by mode. Both end by rescheduling work
 * through WorkSchedulerHelper with the task's configuration, database and extras.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;

public final class WorkRunnable implements Action {
    public final int mode;
    public final WorkTaskParams work;

    public WorkRunnable(WorkTaskParams work, int mode) {
        this.mode = mode;
        this.work = work;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            // Mode 0 wraps a ScheduledRunnable (tag 21) in a Consumer2 (tag 29) and passes it to
            // the database's o method before rescheduling.
            case 0: {
                WorkDatabase wdb = work.workDatabase;
                ScheduledRunnable runnable = new ScheduledRunnable(wdb, work, 21);
                Consumer2 consumer = new Consumer2(runnable, 29);
                wdb.o(consumer);
                WorkSchedulerHelper.schedule(work.configuration, wdb, work.extras);
                return UnitResult.INSTANCE;
            }
            // Any mode other than 0 lands here: it cancels existing jobs, runs a blocking Room
            // transaction, then reschedules.
            default: {
                WorkDatabase wdb = work.workDatabase;
                Context context = work.context;
                String str = JobSchedulerHelper.TAG;
                // On API 34 and above, the scheduler from JobManagerCompat is also cleared with
                // cancelAll.
                if (Build.VERSION.SDK_INT >= 34) {
                    JobManagerCompat.getScheduler(context).cancelAll();
                }
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                ArrayList jobs = JobSchedulerHelper.getPendingJobs(context, jobScheduler);
                // Each pending job is cancelled by its id; a null or empty list skips this step.
                if (jobs != null && !jobs.isEmpty()) {
                    for (Object j : jobs) {
                        int i = ((JobInfo) j).getId();
                        JobSchedulerHelper.cancelJob(jobScheduler, i);
                    }
                }
                ((Number) RoomTransactionHelper.performBlocking(wdb.w().a, false, true, new Mapper(4))).intValue();
                WorkSchedulerHelper.schedule(work.configuration, wdb, work.extras);
                return UnitResult.INSTANCE;
            }
        }
    }
}
