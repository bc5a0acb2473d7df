/*
 * Looks up the title TextView of an omnibox header row once, in the constructor, and keeps it in a
 * final field for binding.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/** A section title row of the omnibox suggestions (item_omnibox_header). */
public final class OmniboxHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;

    public OmniboxHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.omnibox_header_title);
    }
}
