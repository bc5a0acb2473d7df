package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renviro.browser.R;

/**
 * An answer row of the chat list (item_chatgpt_assistant): the typing indicator, the text, and the
 * actions (copy, retry, footer). bindGeneration counts rebinds so a delayed task can tell it is stale.
 */
public final class AssistantMessageHolder extends RecyclerView.ViewHolder {
    public final TextView messageText;
    public final View typingView;
    public final View actionsView;
    public final ImageButton copyButton;
    public final View retryView;
    public final View footerView;
    public final int textColor;
    public final int errorTextColor;
    public Runnable copyResetRunnable;
    public int bindGeneration;

    public AssistantMessageHolder(View itemView) {
        super(itemView);
        this.messageText = itemView.findViewById(R.id.text_chat_message);
        this.typingView = itemView.findViewById(R.id.view_chat_typing);
        this.actionsView = itemView.findViewById(R.id.layout_chat_actions);
        this.copyButton = itemView.findViewById(R.id.button_chat_copy);
        this.retryView = itemView.findViewById(R.id.button_chat_retry);
        this.footerView = itemView.findViewById(R.id.view_chat_footer);
        this.textColor = this.messageText.getCurrentTextColor();
        this.errorTextColor = ContextCompat.getColor(itemView.getContext(), R.color.chat_error_text);
    }
}
