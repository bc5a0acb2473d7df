/* STAND-IN for an internal class of a library the code copied (a WorkManager constraints-tracking version no served WorkManager has; which one cannot be told from the code): it holds just the members NovelSuspendTask task 18 touches: a constraint controller: whether it constrains a work spec (a) and the flow of its state for the spec's constraints (b). */
package unnamed;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;
import kotlinx.coroutines.flow.Flow;

public interface sk0 {
    boolean a(WorkSpec spec);

    Flow b(Constraints constraints);
}
