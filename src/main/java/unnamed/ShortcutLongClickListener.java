package unnamed;

import android.view.View;

/**
 * Long press on a user tile of the home grid (kind 1): outside edit mode the grid enters it through
 * the adapter's onOpen callback (which redraws every tile); in edit mode the pressed tile starts
 * dragging through the adapter's holder callback.
 */
public final class ShortcutLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final HomeShortcutAdapter adapter;
    public final ShortcutViewHolder holder;
    public final ShortcutItem item;

    public ShortcutLongClickListener(int kind, HomeShortcutAdapter adapter, ShortcutViewHolder holder, ShortcutItem item) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!adapter.compact) {
            adapter.onOpen.invoke(item);
            return true;
        }
        CallbackDispatcher2 drag = adapter.holder;
        if (drag != null) {
            drag.invoke(holder);
        }
        return true;
    }
}
