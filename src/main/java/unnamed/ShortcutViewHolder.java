package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/**
 * A home grid tile (a user site or one of the fixed shortcuts): its icon and its label.
 */
public final class ShortcutViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView label;

    public ShortcutViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.shortcut_icon);
        label = itemView.findViewById(R.id.shortcut_label);
    }
}
