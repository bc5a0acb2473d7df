package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.renviro.app.ech.EchDaemonService;

/**
 * A task posted for a resumed activity. Kind 1 (LifecycleCallbacks.DEFAULT) makes sure the ECH
 * daemon service runs; the service itself keeps a daemon that is already up.
 */
public final class ActivityTask implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityTask(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default:
                if (this.activity.isFinishing() || this.activity.isDestroyed()) {
                    return;
                }
                try {
                    this.activity.startService(new Intent(this.activity, EchDaemonService.class));
                } catch (IllegalStateException e) {
                    // Not allowed while the app is in the background; the next resume tries again.
                }
        }
    }
}
