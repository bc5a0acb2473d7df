package unnamed;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.renviro.app.MainActivity;
import com.renviro.browser.R;

import java.util.ArrayList;

/**
 * Drag and swipe on the home grid (kind 1, attached by the start-up): only in edit mode
 * (adapter.compact) and only on the user's sites. A dragged site (in edit mode its long press
 * starts the drag) moves among the user's sites; a site swiped left or right (the grid scrolls vertically, so
 * ItemTouchHelper takes no vertical swipe) is removed, with a
 * snackbar whose Undo puts it back. The order is saved when edit mode ends
 * (MainActivity.flushPendingSession); a removed site is hidden unless undone (HomeGridLoader.hide).
 */
public final class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final MainActivity activity;
    public final int kind;

    public ItemTouchCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        HomeShortcutAdapter adapter = activity.adapter;
        if (adapter == null || !adapter.compact || viewHolder.getItemViewType() != 0) {
            return 0;
        }
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        HomeShortcutAdapter adapter = activity.adapter;
        if (adapter == null || to.getItemViewType() != 0) {
            return false;
        }
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        int fixed = adapter.getFixedItemCount();
        ArrayList items = new ArrayList(adapter.items);
        items.add(toPosition - fixed, items.remove(fromPosition - fixed));
        adapter.items = items;
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        HomeShortcutAdapter adapter = activity.adapter;
        if (adapter == null) {
            return;
        }
        int position = viewHolder.getAdapterPosition();
        int index = position - adapter.getFixedItemCount();
        ArrayList items = new ArrayList(adapter.items);
        Object removed = items.remove(index);
        adapter.items = items;
        adapter.notifyItemRemoved(position);
        View root = activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(root, R.string.home_shortcut_removed, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.home_shortcut_undo, view -> {
            ArrayList restored = new ArrayList(adapter.items);
            restored.add(Math.min(index, restored.size()), removed);
            adapter.items = restored;
            adapter.notifyDataSetChanged();
        });
        snackbar.addCallback(new TabCloseListener(activity));
        // Unless undone, the removed site is hidden (hidden_catalog.json).
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                if (event != DISMISS_EVENT_ACTION) HomeGridLoader.hide(activity, (ShortcutItem) removed);
            }
        });
        activity.pendingSaveTask = snackbar;
        snackbar.show();
    }
}
