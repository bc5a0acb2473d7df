package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/** A user row of the chat list (item_chatgpt_user): the message text, kept this much narrower than the list. */
public final class UserMessageHolder extends RecyclerView.ViewHolder {
    public final TextView messageText;
    public final int horizontalInset;

    public UserMessageHolder(View itemView) {
        super(itemView);
        this.messageText = itemView.findViewById(R.id.text_chat_message);
        this.horizontalInset = itemView.getResources().getDimensionPixelSize(R.dimen.chat_user_bubble_inset);
    }
}
