package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/** A saved AI chat row (item_history_row): title, "time · preview" and its delete button. */
public final class ChatGptViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView metaView;
    public final View deleteButton;

    public ChatGptViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.history_row_title);
        metaView = itemView.findViewById(R.id.history_row_subtitle);
        deleteButton = itemView.findViewById(R.id.history_row_delete);
    }
}
