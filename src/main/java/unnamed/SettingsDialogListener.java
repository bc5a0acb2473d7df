package unnamed;

import android.content.DialogInterface;

import com.renviro.app.ui.SettingsActivity;

/**
 * Settings' dialog buttons. Kind 0: the VPN traffic reset's OK: today's and the total counts go
 * to 0, and the session count starts again from the current sample (its offsets), saved at once.
 */
public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsDialogListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        synchronized (TrafficStats.lock) {
            TrafficStats.todayUp.set(0L);
            TrafficStats.todayDown.set(0L);
            TrafficStats.totalUp.set(0L);
            TrafficStats.totalDown.set(0L);
            TrafficStats.offsetUp.set(TrafficStats.baseUp.get());
            TrafficStats.offsetDown.set(TrafficStats.baseDown.get());
            TrafficStats.persist(true);
        }
    }
}
