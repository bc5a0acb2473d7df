/*
 * Keeps the three text views of one feedback row, so a bind fills them without looking them up
 * again.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/** A row of the feedback list: title, first message and "type · time". */
public final class FeedbackViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView metaView;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        // These lookups run once per inflated row; an id missing from the layout leaves its field
        // null.
        titleView = itemView.findViewById(R.id.feedback_row_title);
        subtitleView = itemView.findViewById(R.id.feedback_row_subtitle);
        metaView = itemView.findViewById(R.id.feedback_row_meta);
    }
}
