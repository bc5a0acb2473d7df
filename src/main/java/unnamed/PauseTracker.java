package unnamed;

import android.os.SystemClock;

/**
 * Told of every activity pause: the process may be killed from the background without a trim
 * call, so the ad-block and traffic counters are written out here too.
 */
public final class PauseTracker {
    public static volatile long lastPausedAt;

    private PauseTracker() {
    }

    public static void notifyPaused() {
        lastPausedAt = SystemClock.elapsedRealtime();
        AdBlockStats.clear();
        TrafficStats.persist(false);
    }
}
