package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** The customize-menu list's drag handle support: a row's drag starts through its touch helper. */
public final class MenuAdapter {
    public final ItemTouchHelper touchHelper;

    public MenuAdapter(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void startDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }
}
