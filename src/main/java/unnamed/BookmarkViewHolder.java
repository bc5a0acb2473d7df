/*
 * Looks up the title, subtitle and delete views of one bookmark row once, when the holder is
 * built, so that binding a row never searches it again.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/** A bookmark row (item_history_row): title, url and its delete button. */
public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView urlView;
    public final View deleteButton;

    public BookmarkViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.history_row_title);
        // The layout's subtitle view carries the bookmark's URL.
        urlView = itemView.findViewById(R.id.history_row_subtitle);
        deleteButton = itemView.findViewById(R.id.history_row_delete);
    }
}
