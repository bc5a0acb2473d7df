package unnamed;

import android.view.View;

/** A long press on a user message of the chat list hands its text to the adapter's onLongClick. */
public final class MessageLongClickListener implements View.OnLongClickListener {
    public final ChatAdapter adapter;
    public final ChatMessage message;
    public final int kind;

    public MessageLongClickListener(ChatAdapter adapter, ChatMessage message, int kind) {
        this.adapter = adapter;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.onLongClick.invoke(message.content);
        return true;
    }
}
