package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.renviro.app.MainActivity;

/**
 * Kind 0: OK on the traffic-reward disclaimer (MainActivityClickListener 4). The disclaimer counts
 * as shown from now on, and the reward sheet opens.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public DialogActionListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getApplicationContext().getSharedPreferences("traffic_reward_ui", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_shown", true).apply();
        activity.showTrafficRewardSheet();
    }
}
