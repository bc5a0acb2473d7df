/* STAND-IN for an internal class of a library the code copied (a WorkManager WorkerWrapper builder of a version no served WorkManager has): it holds just the members NovelSuspendTask task 19 touches: the work spec (a), the application context (b) and the task executor (d). */
package unnamed;

import android.content.Context;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class ta5 {
    public final WorkSpec a;
    public final Context b;
    public final TaskExecutor d;

    public ta5(WorkSpec a, Context b, TaskExecutor d) {
        this.a = a;
        this.b = b;
        this.d = d;
    }
}
