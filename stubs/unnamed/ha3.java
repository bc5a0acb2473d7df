/* STAND-IN for an internal class of a library the code copied (a WorkManager constraints-tracking version no served WorkManager has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 18 touches: the listener told each new constraints state of a work spec. */
package unnamed;

import androidx.work.impl.model.WorkSpec;

public interface ha3 {
    void a(WorkSpec spec, Object state);
}
