package unnamed;

import androidx.work.Logger;

/**
 * WorkManager's logger under the name AppHelper calls it by.
 */
public final class WorkLogger {
    private WorkLogger() {
    }

    public static Logger get() {
        return Logger.get();
    }
}
