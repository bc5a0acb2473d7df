/*
 * Pauses playback when the system reports that audio is about to become noisy, such as when
 * headphones are unplugged, by passing a PauseTask to the held scheduler. Other broadcast actions
 * are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AudioBecomingNoisyReceiver extends BroadcastReceiver {
    public final PlayerHandle player;
    public final SyncHolder owner;
    public final Scheduler scheduler;

    public AudioBecomingNoisyReceiver(SyncHolder syncHolder, Scheduler scheduler, PlayerHandle playerHandle) {
        this.owner = syncHolder;
        this.scheduler = scheduler;
        this.player = playerHandle;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The constant is compared first, so an intent with a null action just fails the check.
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            PauseTask pauseTask = new PauseTask(this, 5);
            this.scheduler.schedule(pauseTask);
        }
    }
}
