/*
 * Caches the icon, title and meta views of one omnibox row, so binding reuses them rather than
 * searching the view tree again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

public final class OmniboxViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView meta;

    /**
     * Each field is null if the inflated layout lacks the matching id.
     */
    public OmniboxViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.omnibox_icon);
        title = itemView.findViewById(R.id.omnibox_title);
        meta = itemView.findViewById(R.id.omnibox_meta);
    }
}
