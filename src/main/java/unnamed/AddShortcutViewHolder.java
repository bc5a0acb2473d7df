package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The home grid's add tile; the adapter only sets its click listener.
 */
public final class AddShortcutViewHolder extends RecyclerView.ViewHolder {
    public AddShortcutViewHolder(View itemView) {
        super(itemView);
    }
}
