/*
 * Click handler for a list item, with action choosing the effect: 0 removes the item through
 * onRemove, 1 toggles it off, and any other value toggles it on. Each case looks up the item by
 * the holder's current position.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickListener implements View.OnClickListener {
	public final int action;
	public final ItemViewHolder holder;
	public final ItemCallbacks callbacks;

	public ItemClickListener(final ItemViewHolder holder, final ItemCallbacks callbacks, final int action) {
		this.action = action;
		this.holder = holder;
		this.callbacks = callbacks;
	}

	@Override
	public final void onClick(final View view) {
		final int action = this.action;
		final ItemCallbacks callbacks = this.callbacks;
		final RecyclerView.ViewHolder viewHolderBase = this.holder;
		switch (action) {
			default: {
				final int position = viewHolderBase.getPosition();
				// A position of -1 means the holder has no position, so the click is dropped.
				// Toggling on also needs more than one item and clears the pressed state first.
				if (position != -1 && callbacks.items.size() > 1) {
					view.setPressed(false);
					callbacks.onToggle.invoke(callbacks.items.get(position), Boolean.TRUE);
				}
				break;
			}
			case 1: {
				final int position2 = viewHolderBase.getPosition();
				if (position2 != -1) {
					callbacks.onToggle.invoke(callbacks.items.get(position2), Boolean.FALSE);
				}
				break;
			}
			case 0: {
				final int position3 = viewHolderBase.getPosition();
				if (position3 != -1) {
					callbacks.onRemove.invoke(callbacks.items.get(position3));
				}
				break;
			}
		}
	}
}
