/*
 * Deferred task that calls updatePlayback(true, timestamp) on the captured MusicActivity when it
 * runs.
 */
package unnamed;

import com.renviro.app.ui.music.MusicActivity;

public final class MusicActivityRunnable implements Runnable {
    public final MusicActivity activity;
    /**
     * The timestamp is captured when the task is created and passed on unchanged, so the activity
     * sees the time of scheduling, not of execution.
     */
    public final long timestamp;

    public MusicActivityRunnable(MusicActivity activity, long timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        int stableFlags = MusicActivity.stableFlags;
        activity.updatePlayback(true, timestamp);
    }
}
