package unnamed;

import android.view.View;

import com.renviro.app.MainActivity;

/**
 * Posted to a view once it is laid out. Kind 14: the tab sheet, just made visible at alpha 0 by
 * the tab button (MainActivityClickListener 22), fades in.
 */
public final class ViewPostAction implements Runnable {
    public final View view;
    public final MainActivity activity;
    public final int kind;

    public ViewPostAction(View view, MainActivity activity, int kind) {
        this.view = view;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.animate().alpha(1.0f).setDuration(200L).start();
    }
}
