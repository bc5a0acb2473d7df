package unnamed;

import com.renviro.app.MainActivity;

public final class TabCloseListener extends TypedAdapter {
	public final MainActivity activity;

	public TabCloseListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void handleItem(ItemHolder holder, int i) {
		this.handleTypedItem((TypedItem)holder, i);
	}

	@Override
	public final void handleTypedItem(TypedItem item, int i) {
		MainActivity mainActivity = this.activity;
		if (i != 1) {
			HomeShortcutAdapter homeShortcutAdapter = mainActivity.adapter;
			if (homeShortcutAdapter != null && homeShortcutAdapter.compact) {
				mainActivity.flushPendingSession();
			}
		}
		if (mainActivity.pendingSaveTask == item) {
			mainActivity.pendingSaveTask = null;
		}
	}
}
