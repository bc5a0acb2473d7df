/*
 * Snackbar callback. On any dismissal other than event 1 (DISMISS_EVENT_ACTION), it flushes the
 * pending session if the adapter is compact. It then clears pendingSaveTask if that field still
 * refers to this snackbar.
 */
package unnamed;

import com.google.android.material.snackbar.Snackbar;
import com.renviro.app.MainActivity;

public final class TabCloseListener extends Snackbar.Callback {
	public final MainActivity activity;

	public TabCloseListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onDismissed(Snackbar item, int i) {
		MainActivity mainActivity = this.activity;
		if (i != 1) {
			HomeShortcutAdapter homeShortcutAdapter = mainActivity.adapter;
			if (homeShortcutAdapter != null && homeShortcutAdapter.compact) {
				mainActivity.flushPendingSession();
			}
		}
		// The field is cleared only when it holds this snackbar, so a newer snackbar stored there
		// is kept.
		if (mainActivity.pendingSaveTask == item) {
			mainActivity.pendingSaveTask = null;
		}
	}
}
